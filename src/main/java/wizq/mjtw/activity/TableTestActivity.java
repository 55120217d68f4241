/*
 * Draws a complete test mahjong table. It first fills the user and table singletons with test
 * data. It then has the MahjongSurfaceView draw the table info, the profile, and the dealer and
 * listen markers for all four seats, followed by discarded tiles, hands and flower tiles.
 */
package wizq.mjtw.activity;

import android.os.Bundle;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums.Orientation;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.UserManager;
import wizq.mjtw.ui.render.MahjongSurfaceView;

public class TableTestActivity extends UIBasedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.table);
        this.start();
    }

    public void start() {
        UserManager userManager = UserManager.getInstance();
        // Both managers are filled before the view is asked to draw anything.
        userManager.fillTestData();

        TableManager tableManager = TableManager.getInstance();
        tableManager.fillTestData();

        MahjongSurfaceView mahjongView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);

        mahjongView.drawTableInfo();

        mahjongView.drawUserProfile();

        mahjongView.drawDealer(Orientation.SELF);
        mahjongView.drawDealer(Orientation.NEXT_FAMILY);
        mahjongView.drawDealer(Orientation.OPPOSITE_FAMILY);
        mahjongView.drawDealer(Orientation.LAST_FAMILY);

        mahjongView.drawListen(Orientation.SELF);
        mahjongView.drawListen(Orientation.NEXT_FAMILY);
        mahjongView.drawListen(Orientation.OPPOSITE_FAMILY);
        mahjongView.drawListen(Orientation.LAST_FAMILY);

        // For each tile group the update call comes right before its draw call.
        mahjongView.updateAllDiscardTiles();
        mahjongView.drawAllDiscardedTiles();

        mahjongView.updateHands();
        mahjongView.drawHands();

        mahjongView.updateFlowerTiles();
        mahjongView.drawFlowerTiles();
    }

    @Override
    protected void onStop() {

        MahjongSurfaceView mahjongView = (MahjongSurfaceView) findViewById(R.id.mahjongSurfaceView);
        // Disposed before super.onStop. Because UIBasedActivity finishes the activity on every
        // pause, a stop follows each pause, and the view is never redrawn after this.
        mahjongView.dispose();

        super.onStop();
    }

}
