/*
 * Small working replacement for Flipboard's bottomsheet-commons picker (not served by a registry
 * here): a title and one row for each activity that resolves the intent, filtered and sorted;
 * tapping a row hands its activity to the listener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntentPickerSheetView extends LinearLayout {

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public interface Filter {
        boolean include(ActivityInfo info);
    }

    public static class ActivityInfo {
        public final ComponentName componentName;
        public final String label;

        ActivityInfo(ComponentName componentName, String label) {
            this.componentName = componentName;
            this.label = label;
        }
    }

    private final List<ActivityInfo> all = new ArrayList<>();
    private final OnIntentPickedListener listener;
    private Filter filter;
    private Comparator<ActivityInfo> sortMethod;

    public IntentPickerSheetView(Context context, Intent intent, String title, OnIntentPickedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.listener = listener;
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            all.add(new ActivityInfo(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name),
                    String.valueOf(ri.loadLabel(pm))));
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        showItems();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        showItems();
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
        showItems();
    }

    private void showItems() {
        removeViews(1, getChildCount() - 1);
        List<ActivityInfo> items = new ArrayList<>();
        for (ActivityInfo info : all) {
            if (filter == null || filter.include(info)) items.add(info);
        }
        if (sortMethod != null) Collections.sort(items, sortMethod);
        // Each row here is a plain text label with no app icon, unlike the library's picker, which
        // shows each activity as an icon with its label in a grid.
        for (final ActivityInfo info : items) {
            TextView row = new TextView(getContext());
            row.setText(info.label);
            row.setTextColor(Color.BLACK);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    listener.onIntentPicked(info);
                }
            });
            addView(row);
        }
    }
}
