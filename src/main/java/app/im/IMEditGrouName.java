/*
 * Screen for editing a group chat name. It reads the current name and a list of employee ids from
 * the Intent and prefills the text box. The right-hand button returns the edited text as the
 * "Data" extra with RESULT_OK and then goes back.
 */
package app.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

/**
 * 编辑群聊名称
 */
public class IMEditGrouName extends AppActivity
{
	String GroupName;

	EditText editTextGroupName;
	Button textBtn;

	ArrayList<String> EmplIdList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// Each extra is read inside its own try, so a missing Bundle is only logged and leaves
			// the field null.
			GroupName = getIntent().getExtras().getString("GroupName");
		} catch (Exception ex)
		{
			LogUtils.e(ex.getMessage() + "");
		}

		try
		{
			EmplIdList = getIntent().getExtras().getStringArrayList("EmplIdList");
		} catch (Exception ex)
		{
			LogUtils.e(ex.getMessage() + "");
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_group_name_edit);
		try
		{
			editTextGroupName = (EditText) findViewById(R.id.editTextGroupName);
		} catch (Exception ex)
		{
			LogUtils.e(ex.getMessage() + "");
		}

		setCustomRightButton(R.layout.right_text_btn);
		// textBtn is looked up only after setCustomRightButton has installed the right_text_btn
		// layout.
		textBtn = (Button) findViewById(R.id.textBtn);
		textBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent();
				// The text is returned as typed, even if it is empty.
				it.putExtra("Data", editTextGroupName.getText().toString());
				setResult(RESULT_OK, it);
				onBackPressed();
			}
		});
		setTitle("群聊名称");
		editTextGroupName.setText(GroupName);
		// Puts the cursor at the end of the prefilled name, or at 0 when no name was passed.
		editTextGroupName.setSelection(GroupName == null ? 0 : GroupName.length());
	}
}
