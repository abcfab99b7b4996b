// Stand-in for yalantis Context-Menu's ContextMenuDialogFragment (not served): a dialog listing the menu objects; clicks go to the host activity's listeners.
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import java.util.List;

public class ContextMenuDialogFragment extends DialogFragment {
    private static final String MENU_PARAMS = "MENU_PARAMS";

    private OnMenuItemClickListener itemClickListener;
    private OnMenuItemLongClickListener itemLongClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(MENU_PARAMS, menuParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMenuItemClickListener)
            itemClickListener = (OnMenuItemClickListener) context;
        if (context instanceof OnMenuItemLongClickListener)
            itemLongClickListener = (OnMenuItemLongClickListener) context;
    }

    /**
     * In this stub the rows appear and vanish at once, whereas the library animates them in and
     * out.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MenuParams params = (MenuParams) getArguments().getSerializable(MENU_PARAMS);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        List<MenuObject> menuObjects = params.getMenuObjects();
        for (int i = 0; i < menuObjects.size(); i++) {
            list.addView(createRow(menuObjects.get(i), i, params.getActionBarSize()));
        }
        dialog.setContentView(list);
        dialog.setCanceledOnTouchOutside(params.isClosableOutside());
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.END);
        return dialog;
    }

    private View createRow(MenuObject menuObject, final int position, int height) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(height / 4, 0, height / 4, 0);
        row.setMinimumHeight(height);
        if (menuObject.getResource() != 0) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(menuObject.getResource());
            row.addView(icon, new LinearLayout.LayoutParams(height / 2, height / 2));
        }
        TextView title = new TextView(getActivity());
        title.setText(menuObject.getTitle());
        title.setPadding(height / 4, 0, 0, 0);
        row.addView(title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onMenuItemClick(v, position);
                dismiss();
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onMenuItemLongClick(v, position);
                dismiss();
                return true;
            }
        });
        return row;
    }
}
