// Stand-in for the tutorial library uk.co.deanwild.materialshowcaseview, which no registry
// reachable here serves: only the members that GameActivity calls, written from those calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Shows its steps one after another. How far the player got is kept in SharedPreferences under
 * the sequence id, so a sequence that was gone through shows nothing when started again.
 */
public class MaterialShowcaseSequence {
    private static final String PREFERENCES = "material_showcase_sequences";

    private final Activity activity;
    private final String sequenceId;
    private final SharedPreferences preferences;
    private final ArrayList<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
        this.preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    /**
     * Continues from the first step not yet dismissed.
     */
    public void start() {
        showItem(preferences.getInt(sequenceId, 0));
    }

    private void showItem(final int position) {
        if (position >= items.size()) {
            return;
        }
        items.get(position).show(activity, config.getDelay(), new Runnable() {
            @Override
            public void run() {
                preferences.edit().putInt(sequenceId, position + 1).apply();
                showItem(position + 1);
            }
        });
    }
}
