/*
 * Shows the outcome of a finished round in a fullscreen translucent dialog. On a draw it shows
 * only the draw image; on any other result it shows the winner's tiles, each seat's name, balance
 * and change in gold, a table of scoring sets with their fan, and the fan and loss totals. The
 * constructor only stores the results it is handed, and onStart fills every view by reading seat,
 * hand and user state from the TableManager and UserManager singletons, so those must still
 * describe the finished round when the dialog starts. onStop releases the tile image views and
 * empties the tile row, so each later start builds it again.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.Hand;
import wizq.mjtw.datamodel.RoundResultUser;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.utils.tools.HelperFunctions;

public class RoundResultDialog extends Dialog {
    /**
     * Amount charged to the dealer; when positive, the three-loser total in onStart uses the
     * dealer formula instead of three normal losses.
     */
    private int m_DealerLossAmount = 0;
    /**
     * Extra sets and their fan that count only toward the dealer's total and get no row of their
     * own in the fan table.
     */
    private Hashtable<Enums.SetID, Integer> m_DealerScoreSetTable = null;
    private int m_NormalLossAmount = 0;
    /**
     * Per-player round outcomes keyed by user ID; onStart visits every value once and places it by
     * that player's seat.
     */
    private Hashtable<Integer, RoundResultUser> m_RoundResultUserTable = null;
    private Enums.RoundResult m_RoundResult = Enums.RoundResult.UNKNOWN;
    /**
     * Common scoring sets mapped to their fan; each entry becomes one row in the fan table.
     */
    private Hashtable<Enums.SetID, Integer> m_ScoreSetTable = null;
    /**
     * Tile drawn after all of the winner's hand tiles, as the last image in the tile row.
     */
    private Enums.TileID m_WinningTileID = Enums.TileID.UNKNOWN;

    /**
     * The content view is set here rather than in onCreate, so the views looked up in onStart
     * already exist. The tables are kept by reference, so changes the caller makes to them before
     * the dialog starts are what gets shown.
     */
    public RoundResultDialog(Activity ownerActivity, Enums.RoundResult roundResult, Hashtable<Enums.SetID, Integer> scoreSetTable, Hashtable<Enums.SetID, Integer> dealerScoreSetTable, Hashtable<Integer, RoundResultUser> roundResultUserTable, int normalLossAmount, int dealerLossAmount, Enums.TileID winningTileID) {
        super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.round_result_dialog);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.m_RoundResult = roundResult;
        this.m_ScoreSetTable = scoreSetTable;
        this.m_NormalLossAmount = normalLossAmount;
        this.m_DealerLossAmount = dealerLossAmount;
        this.m_DealerScoreSetTable = dealerScoreSetTable;
        this.m_RoundResultUserTable = roundResultUserTable;
        this.m_WinningTileID = winningTileID;
    }

    @Override
    public void onStart() {
        super.onStart();
        LinearLayout roundResultWinLayout = (LinearLayout) findViewById(R.id.roundResultWinLayout);
        ImageView drawImageView = (ImageView) findViewById(R.id.roundResultDrawImageView);
        // Every result other than DRAW takes the win layout, UNKNOWN included.
        if (this.m_RoundResult != Enums.RoundResult.DRAW) {
            roundResultWinLayout.setVisibility(View.VISIBLE);
            drawImageView.setVisibility(View.INVISIBLE);
            TableLayout tableLayout = (TableLayout) findViewById(R.id.fanTableLayout);
            // Clears rows left by an earlier start, so showing the dialog again does not duplicate
            // the fan rows.
            tableLayout.removeAllViews();
            int totalLoss = 0;
            int numberOfLosers = 0;
            int totalFan = 0;
            Enums.Orientation dealerOrientation = TableManager.getInstance().getDealerOrientation();
            boolean hasDealerLost = false;
            // A single pass counts the losers, notes whether the dealer's seat is one of them,
            // draws the winner's tiles and fills that player's seat views.
            Enumeration<Integer> userIDEnumeration = this.m_RoundResultUserTable.keys();
            while (userIDEnumeration.hasMoreElements()) {
                RoundResultUser roundResultUser = this.m_RoundResultUserTable.get(userIDEnumeration.nextElement());
                User user = UserManager.getInstance().getUser(roundResultUser.getUserID());
                Enums.Orientation orientation = TableManager.getInstance().getOrientationFromUserID(roundResultUser.getUserID());
                if (roundResultUser.isLoser()) {
                    numberOfLosers++;
                    if (orientation == dealerOrientation) {
                        hasDealerLost = true;
                    }
                } else if (roundResultUser.isWinner()) {
                    // The list is refilled with one tile each time, so every tile gets its own
                    // bitmap and view at 0.9 scale rather than one combined image.
                    ArrayList<Enums.TileID> tileIDList = new ArrayList<>();
                    LinearLayout roundResultTileLayout = (LinearLayout) findViewById(R.id.roundResultMahjongTileLayout);
                    Hand hand = TableManager.getInstance().getHand(orientation);
                    int numberOfOpenedTileGroup = hand.getNumberOfOpenedTileGroup();
                    // Opened groups are added first, then the closed tiles, then the winning tile,
                    // in that order. If more than one player is marked as winner, all their tiles
                    // go into the same row.
                    for (int i = 0; i < numberOfOpenedTileGroup; i++) {
                        for (Enums.TileID tileID : hand.getDisplayableOpenedTileGroupList(i)) {
                            tileIDList.clear();
                            tileIDList.add(tileID);
                            Bitmap tileImage = MahjongGraphicsManager.getInstance(getContext()).createTileListBitmap(tileIDList, 0.9F);
                            ImageView imageView = new ImageView(getOwnerActivity());
                            imageView.setImageBitmap(tileImage);
                            roundResultTileLayout.addView(imageView);
                        }
                    }
                    int numberOfClosedTiles = hand.getNumberOfClosedTilesInHand();
                    for (int i = 0; i < numberOfClosedTiles; i++) {
                        tileIDList.clear();
                        tileIDList.add(hand.getClosedTile(i));
                        Bitmap tileImage = MahjongGraphicsManager.getInstance(getContext()).createTileListBitmap(tileIDList, 0.9F);
                        ImageView imageView = new ImageView(getOwnerActivity());
                        imageView.setImageBitmap(tileImage);
                        roundResultTileLayout.addView(imageView);
                    }
                    tileIDList.clear();
                    tileIDList.add(this.m_WinningTileID);
                    ImageView winningTileImageView = new ImageView(getOwnerActivity());
                    winningTileImageView.setImageBitmap(MahjongGraphicsManager.getInstance(getContext()).createTileListBitmap(tileIDList, 0.9F));
                    roundResultTileLayout.addView(winningTileImageView);
                }
                TextView nameTextView = null;
                TextView moneyTextView = null;
                TextView deltaGoldTextView = null;
                AvatarImageView imageView = null;
                // The seat decides which set of views is filled; any other orientation leaves them
                // null, and the check below then skips this player.
                switch (orientation) {
                    case SELF:
                        nameTextView = (TextView) findViewById(R.id.selfPlayerNameTextView);
                        moneyTextView = (TextView) findViewById(R.id.selfPlayerMoneyTextView);
                        deltaGoldTextView = (TextView) findViewById(R.id.selfPlayerDeltaGoldTextView);
                        imageView = (AvatarImageView) findViewById(R.id.selfPlayerBoxImageView);
                        break;
                    case NEXT_FAMILY:
                        nameTextView = (TextView) findViewById(R.id.nextFamilyNameTextView);
                        moneyTextView = (TextView) findViewById(R.id.nextFamilyMoneyTextView);
                        deltaGoldTextView = (TextView) findViewById(R.id.nextFamilyDeltaGoldTextView);
                        imageView = (AvatarImageView) findViewById(R.id.nextFamilyBoxImageView);
                        break;
                    case OPPOSITE_FAMILY:
                        nameTextView = (TextView) findViewById(R.id.oppositeFamilyNameTextView);
                        moneyTextView = (TextView) findViewById(R.id.oppositeFamilyMoneyTextView);
                        deltaGoldTextView = (TextView) findViewById(R.id.oppositeFamilyDeltaGoldTextView);
                        imageView = (AvatarImageView) findViewById(R.id.oppositeFamilyImageView);
                        break;
                    case LAST_FAMILY:
                        nameTextView = (TextView) findViewById(R.id.lastFamilyNameTextView);
                        moneyTextView = (TextView) findViewById(R.id.lastFamilyMoneyTextView);
                        deltaGoldTextView = (TextView) findViewById(R.id.lastFamilyDeltaGoldTextView);
                        imageView = (AvatarImageView) findViewById(R.id.lastFamilyBoxImageView);
                        break;
                    default:
                        break;
                }
                // Requires a known user and both the name and money views; the change and avatar
                // views are then taken from the same seat case.
                if (!(user == null || nameTextView == null || moneyTextView == null)) {
                    nameTextView.setText(user.getName());
                    moneyTextView.setText(new StringBuilder(HelperFunctions.getCommaSeparatedString(user.getGameMoney())).append(getContext().getResources().getString(R.string.coin)).toString());
                    if (roundResultUser.getDeltaGold() > 0) {
                        // Gain in green, no change in white, loss in red.
                        deltaGoldTextView.setTextColor(Color.GREEN);
                        deltaGoldTextView.setText(" + " + HelperFunctions.getCommaSeparatedString(roundResultUser.getDeltaGold()) + getContext().getResources().getString(R.string.coin));
                    } else if (roundResultUser.getDeltaGold() == 0) {
                        deltaGoldTextView.setTextColor(Color.WHITE);
                        deltaGoldTextView.setText("0" + getContext().getResources().getString(R.string.coin));
                    } else {
                        // No sign is put in front here, unlike the gain case, which prepends " +
                        // ".
                        deltaGoldTextView.setTextColor(Color.RED);
                        deltaGoldTextView.setText(new StringBuilder(HelperFunctions.getCommaSeparatedString(roundResultUser.getDeltaGold())).append(getContext().getResources().getString(R.string.coin)).toString());
                    }
                    imageView.setGender(user.getGender());
                }
            }
            // Example with normal 100 and dealer 150: three losers give 2×100+150 = 350, or 300 if
            // the dealer amount is 0. One loser gives 150, or 100 when the dealer amount is not
            // positive. Any other loser count, 0 or 2, leaves the total at 0.
            if (numberOfLosers == 3) {
                if (this.m_DealerLossAmount > 0) {
                    totalLoss = (this.m_NormalLossAmount * 2) + this.m_DealerLossAmount;
                } else {
                    totalLoss = this.m_NormalLossAmount * 3;
                }
            } else if (numberOfLosers == 1) {
                if (this.m_DealerLossAmount * 2 > 0) {
                    totalLoss = this.m_DealerLossAmount;
                } else {
                    totalLoss = this.m_NormalLossAmount;
                }
            }
            // Hashtable enumeration order is not defined, so the order of the rows is not fixed.
            // Each set's label comes from the string resource named "set_name_" plus the set's
            // value.
            Enumeration<Enums.SetID> setEnumeration = this.m_ScoreSetTable.keys();
            while (setEnumeration.hasMoreElements()) {
                Enums.SetID setID = setEnumeration.nextElement();
                int fan = this.m_ScoreSetTable.get(setID).intValue();
                totalFan += fan;
                TableRow tableRow = new TableRow(getOwnerActivity());
                TextView setTextView = new TextView(getOwnerActivity());
                setTextView.setPadding(10, 0, 10, 0);
                setTextView.setTextColor(Color.WHITE);
                setTextView.setGravity(Gravity.LEFT);
                setTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                String text = ResourcesRetriever.getString(getOwnerActivity(), "set_name_" + String.valueOf(setID.getValue()));
                setTextView.setText(text);
                TextView fanTextView = new TextView(getOwnerActivity());
                fanTextView.setPadding(10, 0, 10, 0);
                fanTextView.setTextColor(Color.WHITE);
                fanTextView.setGravity(Gravity.RIGHT);
                fanTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                fanTextView.setText(new StringBuilder(String.valueOf(fan)).append(getOwnerActivity().getResources().getString(R.string.point)).toString());
                tableRow.addView(setTextView);
                tableRow.addView(fanTextView);
                tableLayout.addView(tableRow);
            }
            // The dealer total adds the dealer-only sets on top of the common ones
            int dealerFan = totalFan;
            // Only adds to dealerFan; these sets add no rows.
            setEnumeration = this.m_DealerScoreSetTable.keys();
            while (setEnumeration.hasMoreElements()) {
                Enums.SetID setID = setEnumeration.nextElement();
                int fan = this.m_DealerScoreSetTable.get(setID).intValue();
                dealerFan += fan;
            }
            TextView nonDealerTextView = (TextView) findViewById(R.id.nonDealerRoundResultTotalTextView);
            TextView dealerTextView = (TextView) findViewById(R.id.dealerRoundResultTotalTextView);
            TextView totalTextView = (TextView) findViewById(R.id.roundResultTotalTextView);
            // The format string takes the fan total and then the normal loss amount.
            String text = String.format(getOwnerActivity().getResources().getString(R.string.non_dealer_total), Integer.valueOf(totalFan), Integer.valueOf(this.m_NormalLossAmount));
            nonDealerTextView.setText(text);
            // The dealer line is shown only when the dealer's seat is among the losers, with fan
            // including the dealer-only sets.
            if (!hasDealerLost) {
                dealerTextView.setVisibility(View.INVISIBLE);
            } else {
                dealerTextView.setVisibility(View.VISIBLE);
                String dealerText = String.format(getOwnerActivity().getResources().getString(R.string.dealer_total), Integer.valueOf(dealerFan), Integer.valueOf(this.m_DealerLossAmount));
                dealerTextView.setText(dealerText);
            }
            String totalText = String.format(getOwnerActivity().getResources().getString(R.string.total), Integer.valueOf(totalLoss));
            totalTextView.setText(totalText);
            // Returning here keeps the draw-only visibility below from overriding the win layout.
            return;
        }
        roundResultWinLayout.setVisibility(View.INVISIBLE);
        drawImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // Runs before super.onStop so the tile views are still attached. The child count is read
        // once, which is fine because nothing is removed until after the loop. Removing all
        // children lets the next onStart start from an empty row.
        LinearLayout roundResultTileLayout = (LinearLayout) findViewById(R.id.roundResultMahjongTileLayout);
        int numberOfChildren = roundResultTileLayout.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View view = roundResultTileLayout.getChildAt(i);
            if (view instanceof ImageView) {
                ((ImageView) view).recycle();
            }
        }
        roundResultTileLayout.removeAllViews();
        super.onStop();
    }
}
