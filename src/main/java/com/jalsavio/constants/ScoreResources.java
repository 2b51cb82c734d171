/*
 * Static lookup tables and shared constants, all built once when the class loads. Three sparse
 * arrays turn a hole score relative to par into resource IDs: a label string, a circle drawable
 * and a scorecard circle drawable. Each table holds keys -4 through 3 only. SparseIntArray.get
 * returns 0 for any other key, such as 4 over par, unless the caller passes its own default. A
 * date-time formatter and two relative image directory paths complete the set. For example, a 5 on
 * a par 4 is key 1, which maps to score_bogey and circle_bogey.
 */
package com.jalsavio.constants;

import android.util.SparseIntArray;

import com.jalsavio.R;

import java.io.File;
import java.text.DateFormat;

public final class ScoreResources {

    // Keyed by strokes relative to par.
    public static final SparseIntArray scoreLabels;
    /**
     * Uses the same -4 to 3 keys as scoreLabels, so the label and the circle for a score always
     * come from the same key.
     */
    public static final SparseIntArray circleDrawables;
    /**
     * A second drawable set for the scorecard screen, with the same keys as circleDrawables.
     */
    public static final SparseIntArray scorecardCircleDrawables;
    /**
     * One formatter shared by every caller, with a medium date style and a short time style.
     */
    public static final DateFormat dateTimeFormat;

    /**
     * Ends with a separator, so a profile image filename can be appended directly.
     */
    public static final String profileImagesPath;
    /**
     * Unlike profileImagesPath, this path has no trailing separator, so the caller must add one
     * before a filename.
     */
    public static final String scorecardImagesPath;

    static {
        scoreLabels = new SparseIntArray();
        scoreLabels.put(-4, R.string.score_condor);
        scoreLabels.put(-3, R.string.score_albatross);
        scoreLabels.put(-2, R.string.score_eagle);
        scoreLabels.put(-1, R.string.score_birdie);
        scoreLabels.put(0, R.string.score_par);
        scoreLabels.put(1, R.string.score_bogey);
        scoreLabels.put(2, R.string.score_double_bogey);
        scoreLabels.put(3, R.string.score_triple_bogey);

        circleDrawables = new SparseIntArray();
        circleDrawables.put(-4, R.drawable.circle_condor);
        circleDrawables.put(-3, R.drawable.circle_albatross);
        circleDrawables.put(-2, R.drawable.circle_eagle);
        circleDrawables.put(-1, R.drawable.circle_birdie);
        circleDrawables.put(0, R.drawable.circle_par);
        circleDrawables.put(1, R.drawable.circle_bogey);
        circleDrawables.put(2, R.drawable.circle_double_bogey);
        circleDrawables.put(3, R.drawable.circle_triple_bogey);

        scorecardCircleDrawables = new SparseIntArray();
        scorecardCircleDrawables.put(-4, R.drawable.scorecard_circle_condor);
        scorecardCircleDrawables.put(-3, R.drawable.scorecard_circle_albatross);
        scorecardCircleDrawables.put(-2, R.drawable.scorecard_circle_eagle);
        scorecardCircleDrawables.put(-1, R.drawable.scorecard_circle_birdie);
        scorecardCircleDrawables.put(0, R.drawable.scorecard_circle_par);
        scorecardCircleDrawables.put(1, R.drawable.scorecard_circle_bogey);
        scorecardCircleDrawables.put(2, R.drawable.scorecard_circle_double_bogey);
        scorecardCircleDrawables.put(3, R.drawable.scorecard_circle_triple_bogey);

        // Uses the device's default locale as it stands when the class loads.
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        profileImagesPath = "images" + File.separator + "profiles" + File.separator;
        scorecardImagesPath = "images" + File.separator + "scorecards";
    }
}
