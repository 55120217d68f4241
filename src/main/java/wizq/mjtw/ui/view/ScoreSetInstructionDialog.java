/*
 * Builds a help list of scoring sets. Each set that appears in the score_set_order array and is
 * flagged in score_set_is_shown_in_help becomes a "name points" header line, a description line
 * and, if it has a sample bitmap, an image. These views are added below the fixed leading views of
 * the layout. onCreate sets the layout. onStart grabs three template views, hides them and uses
 * them only as padding sources, then builds the ScoreSetDisplay list and adds the views. onStop
 * removes the added views, recycles any sample bitmaps and drops the list and template references,
 * so every start rebuilds from resources.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.utils.tools.HelperFunctions;

public class ScoreSetInstructionDialog extends android.app.Dialog {
    /**
     * Count of leading children of the list layout that are kept; only views after them are
     * removed.
     */
    private static final int NUMBER_OF_DEFAULT_VIEWS_IN_LAYOUT = 4;
    /**
     * The three template views are set in onStart and nulled in onStop; the view-building helpers
     * read their padding, so they work only between those calls.
     */
    private TextView m_ContentFormatSourceTextView;
    private TextView m_HeaderFormatSourceTextView;
    private TextView m_ImageFormatSourceTextView;
    private ArrayList<ScoreSetDisplay> m_ScoreSetDisplayViewList;

    /**
     * Holds one set's resolved name, description and point text; the sample image is only ever
     * assigned through its setter.
     */
    private class ScoreSetDisplay {
        private String m_Instruction;
        private String m_Name;
        private String m_Point;
        private Bitmap m_SampleImage;

        private ScoreSetDisplay(String name, String instruction, String point) {
            this.m_Name = name;
            this.m_Instruction = instruction;
            this.m_Point = point;
        }

        private String getName() {
            return this.m_Name;
        }

        private String getInstruction() {
            return this.m_Instruction;
        }

        private String getPoint() {
            return this.m_Point;
        }

        private Bitmap getSampleImage() {
            return this.m_SampleImage;
        }

        private void setSampleImage(Bitmap sampleImage) {
            this.m_SampleImage = sampleImage;
        }
    }

    public ScoreSetInstructionDialog(Activity ownerActivity) {
        super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // dim the layer behind the dialog
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here rather than in the constructor, so the lookups in onStart find
        // its views.
        setContentView(R.layout.score_set_instruction_dialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These lookups must come before updateUI, because the create helpers copy padding from
        // them; GONE keeps them from taking space in the list.
        this.m_HeaderFormatSourceTextView = (TextView) findViewById(R.id.scoreSetInstructionDialogDefaultSetName);
        this.m_HeaderFormatSourceTextView.setVisibility(View.GONE);
        this.m_ContentFormatSourceTextView = (TextView) findViewById(R.id.scoreSetInstructionDialogDefaultSetInstruction);
        this.m_ContentFormatSourceTextView.setVisibility(View.GONE);
        this.m_ImageFormatSourceTextView = (TextView) findViewById(R.id.scoreSetInstructionDialogDefaultSetImage);
        this.m_ImageFormatSourceTextView.setVisibility(View.GONE);
        createScoreSetDisplayList();
        updateUI();
    }

    @Override
    protected void onStop() {
        LinearLayout listLinearLayout = (LinearLayout) findViewById(R.id.scoreSetInstructionListLinearLayout);
        // Drops the generated views first, then the bitmaps they showed.
        listLinearLayout.removeViews(NUMBER_OF_DEFAULT_VIEWS_IN_LAYOUT, listLinearLayout.getChildCount() - NUMBER_OF_DEFAULT_VIEWS_IN_LAYOUT);
        if (this.m_ScoreSetDisplayViewList != null) {
            for (ScoreSetDisplay thisScoreSetDisplay : this.m_ScoreSetDisplayViewList) {
                // Clears each reference after recycling, so a recycled bitmap is not used again.
                if (!(thisScoreSetDisplay == null || thisScoreSetDisplay.getSampleImage() == null)) {
                    thisScoreSetDisplay.getSampleImage().recycle();
                    thisScoreSetDisplay.setSampleImage(null);
                }
            }
            this.m_ScoreSetDisplayViewList.clear();
            this.m_ScoreSetDisplayViewList = null;
        }
        this.m_HeaderFormatSourceTextView = null;
        this.m_ContentFormatSourceTextView = null;
        this.m_ImageFormatSourceTextView = null;
        super.onStop();
    }

    /**
     * The three arrays are read in parallel by index, and the list is filled only when both flag
     * arrays match the order array's length; otherwise it stays empty. Example: order [5, 0, 7]
     * with shown flags [true, true, false] keeps only set 5, because 0 fails the > 0 test and 7 is
     * not flagged. Set 5 is then added only if set_name_5, set_desc_5 and set_point_5 are all
     * non-empty.
     */
    private void createScoreSetDisplayList() {
        if (this.m_ScoreSetDisplayViewList == null) {
            this.m_ScoreSetDisplayViewList = new ArrayList<>();
        } else {
            this.m_ScoreSetDisplayViewList.clear();
        }
        TypedArray scoreSetIDList = getContext().getResources().obtainTypedArray(R.array.score_set_order);
        if (scoreSetIDList != null) {
            int numberOfSets = scoreSetIDList.length();
            if (numberOfSets > 0) {
                TypedArray scoreSetIsDisplayedInHelpList = getContext().getResources().obtainTypedArray(R.array.score_set_is_shown_in_help);
                TypedArray scoreSetHasExampleInHelpList = getContext().getResources().obtainTypedArray(R.array.score_set_has_example_in_help);
                if (scoreSetIsDisplayedInHelpList != null && scoreSetHasExampleInHelpList != null
                        && scoreSetIsDisplayedInHelpList.length() == numberOfSets
                        && scoreSetHasExampleInHelpList.length() == numberOfSets) {
                    for (int i = 0; i < numberOfSets; i++) {
                        int scoreSetID = scoreSetIDList.getInt(i, 0);
                        if (scoreSetID > 0 && scoreSetIsDisplayedInHelpList.getBoolean(i, false)) {
                            String setName = ResourcesRetriever.getString(getContext(), "set_name_" + scoreSetID);
                            String setInstruction = ResourcesRetriever.getString(getContext(), "set_desc_" + scoreSetID);
                            String setPoint = ResourcesRetriever.getString(getContext(), "set_point_" + scoreSetID);
                            if (!HelperFunctions.isNullOrEmptyString(setName) && !HelperFunctions.isNullOrEmptyString(setInstruction) && !HelperFunctions.isNullOrEmptyString(setPoint)) {
                                this.m_ScoreSetDisplayViewList.add(new ScoreSetDisplay(setName, setInstruction, setPoint));
                            }
                        }
                    }
                }
                // The TypedArrays are recycled after reading, as the Android resources API
                // expects, including when the length check failed.
                if (scoreSetIsDisplayedInHelpList != null) {
                    scoreSetIsDisplayedInHelpList.recycle();
                }
                if (scoreSetHasExampleInHelpList != null) {
                    scoreSetHasExampleInHelpList.recycle();
                }
            }
            scoreSetIDList.recycle();
        }
    }

    /**
     * Returns null for an empty name; the padding comes from the hidden header template.
     */
    private TextView createSetNameTextView(String setName) {
        if (HelperFunctions.isNullOrEmptyString(setName)) {
            return null;
        }
        TextView nameTextView = new TextView(getContext());
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setPadding(this.m_HeaderFormatSourceTextView.getPaddingLeft(), this.m_HeaderFormatSourceTextView.getPaddingTop(), this.m_HeaderFormatSourceTextView.getPaddingRight(), this.m_HeaderFormatSourceTextView.getPaddingBottom());
        nameTextView.setText(setName);
        return nameTextView;
    }

    /**
     * Returns null for an empty description; the padding comes from the hidden content template.
     */
    private TextView createSetInstructionTextView(String setInstruction) {
        if (HelperFunctions.isNullOrEmptyString(setInstruction)) {
            return null;
        }
        TextView instructionTextView = new TextView(getContext());
        instructionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        instructionTextView.setTextColor(Color.WHITE);
        instructionTextView.setPadding(this.m_ContentFormatSourceTextView.getPaddingLeft(), this.m_ContentFormatSourceTextView.getPaddingTop(), this.m_ContentFormatSourceTextView.getPaddingRight(), this.m_ContentFormatSourceTextView.getPaddingBottom());
        instructionTextView.setText(setInstruction);
        return instructionTextView;
    }

    /**
     * Returns null for a missing or already recycled bitmap; the view spans the full width, with
     * padding from the hidden image template.
     */
    private android.widget.ImageView createSetImageView(Bitmap sampleImage) {
        if (sampleImage == null || sampleImage.isRecycled()) {
            return null;
        }
        android.widget.ImageView imageView = new android.widget.ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        imageView.setPadding(this.m_ImageFormatSourceTextView.getPaddingLeft(), this.m_ImageFormatSourceTextView.getPaddingTop(), this.m_ImageFormatSourceTextView.getPaddingRight(), this.m_ImageFormatSourceTextView.getPaddingBottom());
        imageView.setImageBitmap(sampleImage);
        return imageView;
    }

    private void updateUI() {
        LinearLayout listLinearLayout = (LinearLayout) findViewById(R.id.scoreSetInstructionListLinearLayout);
        if (listLinearLayout != null) {
            // Keep the default views at the top of the layout, drop everything added after them
            listLinearLayout.removeViews(NUMBER_OF_DEFAULT_VIEWS_IN_LAYOUT, listLinearLayout.getChildCount() - NUMBER_OF_DEFAULT_VIEWS_IN_LAYOUT);
            // Each set adds its views in order: header, description, then the optional image.
            for (ScoreSetDisplay thisScoreSetDisplay : this.m_ScoreSetDisplayViewList) {
                String setName = thisScoreSetDisplay.getName();
                String setInstruction = thisScoreSetDisplay.getInstruction();
                String setPoint = thisScoreSetDisplay.getPoint();
                if (!HelperFunctions.isNullOrEmptyString(setName) && !HelperFunctions.isNullOrEmptyString(setInstruction) && !HelperFunctions.isNullOrEmptyString(setPoint)) {
                    // The header text joins the name and points with one space, e.g. "name" and
                    // "points" give "name points".
                    TextView setNameTextView = createSetNameTextView(new StringBuilder(setName).append(" ").append(setPoint).toString());
                    if (setNameTextView != null) {
                        listLinearLayout.addView(setNameTextView);
                    }
                    TextView setInstructionTextView = createSetInstructionTextView(setInstruction);
                    if (setInstructionTextView != null) {
                        listLinearLayout.addView(setInstructionTextView);
                    }
                    if (thisScoreSetDisplay.getSampleImage() != null) {
                        android.widget.ImageView setImageView = createSetImageView(thisScoreSetDisplay.getSampleImage());
                        if (setImageView != null) {
                            listLinearLayout.addView(setImageView);
                        }
                    }
                }
            }
        }
    }
}
