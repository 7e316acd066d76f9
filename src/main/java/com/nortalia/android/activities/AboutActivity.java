/*
 * Builds the about screen. It inflates the layout, checks that each expected view exists in a
 * fixed order, then shows the screen and fills in the version, the build id and a legal notice
 * that carries the current year. If any lookup fails, it stops with an exception that names the
 * resource of the first view not found.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortalia.android.R;

import java.time.LocalDateTime;

import app.listeners.BaseActivity;
import views.ViewFinder;

public class AboutActivity extends BaseActivity {
  /* activity_about */
  @Override
  public void onCreate(Bundle instance) {
    super.onCreate(instance);
        
    // If the activity is already finishing after the superclass call, nothing is inflated or
    // shown.
    if (isFinishing()) return;
        
    // The layout is inflated with no parent and without attaching, so root_view stays detached
    // until setContentView takes it below.
    final View root_view = getLayoutInflater().inflate(R.layout.activity_about, null, false);

    /* Every view of the layout is required; the first missing one is reported. */
    int missing_id = R.id.app_bar_layout;
    // missing_id is moved forward before each lookup, so when a lookup returns null the value left
    // behind is that view's id. For example, if tv_app_name is not found, missing_id still holds
    // R.id.tv_app_name when control falls through to the exception.
    if (ViewFinder.findChildViewById(root_view, R.id.app_bar_layout) != null) {
      missing_id = R.id.iv_app_icon;
      if ((ImageView) ViewFinder.findChildViewById(root_view, R.id.iv_app_icon) != null) {
        missing_id = R.id.ll_app_build_id;
        if ((LinearLayout) ViewFinder.findChildViewById(root_view, R.id.ll_app_build_id) != null) {
          missing_id = R.id.ll_app_version;
          if ((LinearLayout) ViewFinder.findChildViewById(root_view, R.id.ll_app_version) != null) {
            missing_id = R.id.tv_app_build_id;
            if ((TextView) ViewFinder.findChildViewById(root_view, R.id.tv_app_build_id) != null) {
              missing_id = R.id.tv_app_build_id_value;
              final TextView build_id_value = (TextView) ViewFinder.findChildViewById(root_view, R.id.tv_app_build_id_value);
              if (build_id_value != null) {
                missing_id = R.id.tv_app_name;
                if ((TextView) ViewFinder.findChildViewById(root_view, R.id.tv_app_name) != null) {
                  missing_id = R.id.tv_app_version;
                  if ((TextView) ViewFinder.findChildViewById(root_view, R.id.tv_app_version) != null) {
                    missing_id = R.id.tv_app_version_value;
                    final TextView version_value = (TextView) ViewFinder.findChildViewById(root_view, R.id.tv_app_version_value);
                    if (version_value != null) {
                      missing_id = R.id.tv_legal_text;
                      final TextView legal_text = (TextView) ViewFinder.findChildViewById(root_view, R.id.tv_legal_text);
                      if (legal_text != null) {
                        // The cast assumes the layout root is a ConstraintLayout; any other root
                        // type throws ClassCastException here.
                        this.setContentView((ConstraintLayout) root_view);

                        this.setScreenTitle(R.string.g_about);

                        // The version shown is a fixed literal, while the build id comes from a
                        // string resource.
                        version_value.setText("0.0.59");
                        build_id_value.setText(this.getString(R.string.build_id));
                        // The year is read from the device clock on every creation and passed as a
                        // string format argument, so the notice follows the device date.
                        legal_text.setText(this.getString(R.string.g_msg_legal_text, String.valueOf(LocalDateTime.now().getYear())));
                        return;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // This is reached only when a lookup returned null; getResourceName turns the id into its full
    // resource name for the message.
    final String resourceName = root_view.getResources().getResourceName(missing_id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
