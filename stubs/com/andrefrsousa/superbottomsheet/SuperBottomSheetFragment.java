// Replacement for the SuperBottomSheet library: a DialogFragment shown as a sheet at the bottom with rounded top corners.
package com.andrefrsousa.superbottomsheet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

public class SuperBottomSheetFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog pinned to the bottom, so unlike the library's bottom sheet it cannot be
        // dragged or swiped away.
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        float r = getCornerRadius();
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        window.setBackgroundDrawable(bg);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setStatusBarColor(getStatusBarColor());
    }

    public float getCornerRadius() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    public int getStatusBarColor() {
        return Color.BLACK;
    }
}
