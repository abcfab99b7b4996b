// Stand-in for the emotionkeyboard EmotionMainFragment (not served): an emoji panel under the chat's edit box that inserts emoji codes into it.
package com.zejian.emotionkeyboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zejian.emotionkeyboard.utils.SpanStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel starts hidden; open() and close() show and hide it. The last cell deletes backwards.
 */
public class EmotionMainFragment extends Fragment {
    private static final String DELETE = "\u232B";

    private View contentView;
    private GridView panel;

    public static Fragment newInstance(Class<? extends Fragment> clazz, Bundle args) {
        try {
            Fragment fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The bound view is the edit box that receives the emoji.
     */
    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String> cells = new ArrayList<>(SpanStringUtils.EMOTIONS.keySet());
        cells.add(DELETE);
        panel = new GridView(getActivity());
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setNumColumns(7);
        panel.setAdapter(new ArrayAdapter<String>(getActivity(), 0, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                String code = getItem(position);
                // Cells draw each emoji as text here, whereas the library's panel shows each emoji
                // as an image.
                cell.setText(DELETE.equals(code) ? code : SpanStringUtils.EMOTIONS.get(code));
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                return cell;
            }
        });
        panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contentView instanceof EditText) {
                    if (DELETE.equals(cells.get(position)))
                        deleteBack((EditText) contentView);
                    else
                        insert((EditText) contentView, cells.get(position));
                }
            }
        });
        panel.setVisibility(View.GONE);
        return panel;
    }

    void insert(EditText editText, String code) {
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editText.getText().replace(start, end, SpanStringUtils.getEmotionContent(1, getActivity(), editText, code));
    }

    /**
     * Deletes the emoji code or the single character before the cursor.
     */
    void deleteBack(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (end <= 0)
            return;
        String before = text.subSequence(0, end).toString();
        int start = end - 1;
        int open = before.lastIndexOf('[');
        if (before.endsWith("]") && open >= 0 && SpanStringUtils.EMOTIONS.containsKey(before.substring(open)))
            start = open;
        text.delete(start, end);
    }

    public void open() {
        if (contentView != null) {
            InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
        if (panel != null)
            panel.setVisibility(View.VISIBLE);
    }

    public void close() {
        if (panel != null)
            panel.setVisibility(View.GONE);
    }

    /**
     * An open panel takes the back press and closes.
     */
    public boolean isInterceptBackPress() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            close();
            return true;
        }
        return false;
    }
}
