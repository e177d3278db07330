/*
 * Stand-in for the app-rating dialog library, which no registry here serves, written from the
 * app's calls: a dialog over the activity with a title, a description, five stars with the note of
 * the chosen rating, a comment field and two buttons. The activity it is created for must
 * implement RatingDialogListener, which hears the buttons.
 */
package com.stepstone.apprating;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AppRatingDialog {

    private final Builder builder;
    private final FragmentActivity activity;

    private AppRatingDialog(Builder builder, FragmentActivity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    /**
     * This is a plain AlertDialog built in code with no view ids. The real library shows a dialog
     * fragment with its own layout.
     */
    public void show() {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        layout.addView(texto(builder.title, builder.titleTextColor, 20));
        layout.addView(texto(builder.description, builder.descriptionTextColor, 16));

        final RatingBar stars = new RatingBar(activity);
        // There are always five stars here; the real builder can change this with
        // setNumberOfStars.
        stars.setNumStars(5);
        stars.setStepSize(1);
        stars.setRating(builder.defaultRating);
        if (builder.starColor != 0) {
            stars.setProgressTintList(ColorStateList.valueOf(color(builder.starColor)));
        }
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView note = texto(nota(builder.defaultRating), builder.noteDescriptionTextColor, 14);
        layout.addView(note);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                note.setText(nota((int) rating));
            }
        });

        final EditText comment = new EditText(activity);
        comment.setHint(builder.hint);
        if (builder.hintTextColor != 0) {
            comment.setHintTextColor(color(builder.hintTextColor));
        }
        if (builder.commentTextColor != 0) {
            comment.setTextColor(color(builder.commentTextColor));
        }
        layout.addView(comment);

        // There is no neutral button, so onNeutralButtonClicked is never called, unlike the real
        // dialog once neutral text is set.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
                    }
                })
                .setNegativeButton(builder.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.show();
        if (builder.windowAnimation != 0) {
            layout.startAnimation(AnimationUtils.loadAnimation(activity, builder.windowAnimation));
        }
    }

    private TextView texto(String text, int colorRes, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        if (colorRes != 0) {
            view.setTextColor(color(colorRes));
        }
        return view;
    }

    private String nota(int rating) {
        return rating >= 1 && rating <= builder.noteDescriptions.size() ? builder.noteDescriptions.get(rating - 1) : "";
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    public static class Builder {

        private int starColor, titleTextColor, noteDescriptionTextColor, hintTextColor;
        private int descriptionTextColor, commentTextColor, windowAnimation, defaultRating;
        private String positiveButtonText, negativeButtonText, title, description, hint;
        private List<String> noteDescriptions = new ArrayList<>();
        private boolean cancelable = true, canceledOnTouchOutside = true;

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int animRes) {
            windowAnimation = animRes;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setHint(String text) {
            hint = text;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean value) {
            canceledOnTouchOutside = value;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(this, activity);
        }
    }
}
