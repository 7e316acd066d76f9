/*
 * Puts back the drop-down field's arrow-down end icon and tints it with the theme's colorOnSurface
 * color. It reaches the layout each time it runs through the listener passed in at construction.
 */
package com.nortalia.android.activities;

import android.content.res.ColorStateList;

import app.util2.ThemeUtils;

import com.nortalia.android.R;
import com.google.android.material.textfield.TextInputLayout;

public class DropDownIconUpdater implements Runnable {
   /**
    * Listener whose activity holds the drop-down layout and supplies the theme context.
    */
   public final FitnessActivityEditActivity.DropDownDismissListener owner;

   public DropDownIconUpdater(FitnessActivityEditActivity.DropDownDismissListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      this.owner.activity.dropDownLayout.setEndIconDrawable(R.drawable.ic_arrow_drop_down);
      TextInputLayout dropDownLayout = this.owner.activity.dropDownLayout;
      FitnessActivityEditActivity activity = this.owner.activity;
      dropDownLayout.setEndIconTintList(ColorStateList.valueOf(ThemeUtils.getColorFromAttr(activity, R.attr.colorOnSurface)));
   }
}
