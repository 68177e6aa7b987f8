/*
 * Builds a one-line search field in code and passes its typing and editor actions to one listener,
 * set through setSearchViewListener.
 */
package com.belnolia.cookaraclient.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A search box: each change of the text and each search key press go to the listener.
 */
public class MySearchView extends LinearLayout {
    private EditText mEditText;
    /**
     * Used without null checks, so setSearchViewListener must run before any text changes,
     * including text set in code.
     */
    private MyOnQueryTextListener mListener;

    public interface MyOnQueryTextListener {
        void MyonQueryTextSubmit(String query);

        void MyonQueryTextChange(String newText);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        // Dropping the background removes the EditText's default underline, so the outline comes
        // only from whatever background this view is given, such as PopupStyle's rounded stroke.
        mEditText.setBackground(null);
        mEditText.setSingleLine();
        mEditText.setHint(android.R.string.search_go);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, letter by letter, with the whole current text and not
                // just the changed part.
                mListener.MyonQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any editor action submits, not only the search key; returning false leaves the action
        // unconsumed, so default handling still runs.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            mListener.MyonQueryTextSubmit(v.getText().toString());
            return false;
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSearchViewListener(MyOnQueryTextListener listener) {
        mListener = listener;
    }
}
