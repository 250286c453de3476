package com.p244860950.myapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches a comment input between the soft keyboard and an emoji panel: the emoji button shows
 * the panel in place of the keyboard (or the keyboard again), a touch on the input hides the panel.
 */
public class EmotionKeyboardSwitchHelper {

    private final Activity activity;
    private final InputMethodManager inputManager;

    private EmotionKeyboardSwitchHelper(Activity activity) {
        this.activity = activity;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboardSwitchHelper with(Activity activity) {
        return new EmotionKeyboardSwitchHelper(activity);
    }

    /** contentView is the input area above the panel; the button toggles the panel. */
    public EmotionKeyboardSwitchHelper bind(View contentView, final EditText editText, View emotionButton, final View emotionPanel) {
        emotionPanel.setVisibility(View.GONE);
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionPanel.getVisibility() == View.VISIBLE) {
                    emotionPanel.setVisibility(View.GONE);
                    editText.requestFocus();
                    inputManager.showSoftInput(editText, 0);
                } else {
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    emotionPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && emotionPanel.getVisibility() == View.VISIBLE) {
                    emotionPanel.setVisibility(View.GONE);
                }
                return false;
            }
        });
        return this;
    }
}
