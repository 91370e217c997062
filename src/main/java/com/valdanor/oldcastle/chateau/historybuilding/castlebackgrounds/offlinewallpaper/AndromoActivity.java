package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the layout, the title and the ads, and offers the app's sections
 * (getActivityClasses) in the options menu.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isAdsEnabled();

    public abstract String[] getActivityClasses();

    protected abstract String getPageName();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowRateDialog();

    protected abstract void setMainLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainLayout();

        if (isAdsEnabled()) {
            setupAds();
        }
    }

    protected void applyTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Places the screen's ads; called only when isAdsEnabled(). The base screen has none.
     */
    public void setupAds() {
    }

    /**
     * One entry per section; the item id is the section's index in getActivityClasses(). A section
     * is titled by its string "&lt;class name&gt;_activity_title".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] classes = getActivityClasses();

        for (int i = 0; i < classes.length; i++) {
            String name = classes[i].substring(classes[i].lastIndexOf('.') + 1);
            menu.add(Menu.NONE, i, Menu.NONE,
                    getResources().getIdentifier(name + "_activity_title", "string", getPackageName()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts a section that is an Activity; any other section, such as Market338189, has its
     * runIntent(Context) run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] classes = getActivityClasses();
        int index = item.getItemId();

        if (index < 0 || index >= classes.length) {
            return super.onOptionsItemSelected(item);
        }

        try {
            Class<?> section = Class.forName(classes[index]);

            if (Activity.class.isAssignableFrom(section)) {
                ActivityLauncher.start(this, new Intent(this, section));
            } else {
                section.getMethod("runIntent", Context.class).invoke(section.newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Checks the conditions that screens name, such as whether the rate dialog is due.
     */
    public static class ConditionChecker {

        /**
         * Whether the named condition holds: "none" never does; the app names no other.
         */
        public boolean check(Context context, String condition) {
            return !"none".equals(condition);
        }
    }
}
