/*
 * Lets the user write a post with an optional title and a body capped at 140 characters, then
 * submits it through DataRequest and waits for a SendBoluoEvent on the event bus. A TextWatcher on
 * the body cuts anything past the cap and shows the length in a counter and in the toolbar title.
 * The isSending flag lets only one submit through until its result event arrives. On success the
 * screen returns RESULT_OK and closes; on failure the flag is cleared so the user can try again.
 * The screen is registered on the bus only between onResume and onPause.
 */
package com.app.pineapple.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.event.SendBoluoEvent;
import com.app.data.DataRequest;
import com.app.pineapple.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 写菠萝
 */
public class SendBoluoActivity extends BaseActivity {

    private CheckBox mApplyFirst;
    private EditText mTitle;
    private EditText mContent;
    private TextView mShowCount;

    private TextView mTitleView;

    private Context mContext;
    private DataRequest mDataRequest;
    /**
     * 0 means idle and 1 means a send is in flight. It goes back to 0 on empty content or on a
     * failed result, and stays 1 after success because the activity then finishes.
     */
    private AtomicInteger isSending = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);

        mContext = this;
        mDataRequest = DataRequest.getInstance(mContext);
        initTopBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so each resume registers once. A result
        // posted while the screen is paused is not received here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_push_message, menu);
        return true;
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTitle = (EditText) findViewById(R.id.message_title);
        mContent = (EditText) findViewById(R.id.message_content);
        mApplyFirst = (CheckBox) findViewById(R.id.push_first);
        mShowCount = (TextView) findViewById(R.id.last_count);
        mContent.addTextChangedListener(textWatcher);
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar's own title is blanked because the screen title is shown in the separate
        // R.id.title view, which the text watcher also rewrites.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(R.string.push_message);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.action_push_message:
                        pushMessage();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
    }

    /**
     * 当前编辑框内的输入框是否为空，如果为空，则不提交
     */
    private void pushMessage() {
        // Taps that come while a send is pending are ignored, so repeated taps on the menu action
        // post only one request.
        if (isSending.get() == 0) {
            isSending.set(1);
            String title = mTitle.getText().toString();
            String content = mContent.getText().toString();
            // Content made only of whitespace counts as empty, and the title is not checked at
            // all. The flag is reset here because no result event will come.
            if (TextUtils.isEmpty(content.trim())) {
                Toast.makeText(mContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
                isSending.set(0);
            } else {
                // isSending stays 1 until onEventMainThread handles the result of this request.
                mDataRequest.sendBoluo(title, content, mApplyFirst.isChecked());
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mContent.getSelectionStart();
            editEnd = mContent.getSelectionEnd();
            // The watcher is detached while s is edited below, so the deletions do not call back
            // into this method. It is attached again once the cursor is placed.
            mContent.removeTextChangedListener(textWatcher);

            // Each pass removes the character just before the cursor until the text fits. Example:
            // 138 characters with 5 pasted at the end gives 143, with the cursor at 143. Three
            // passes delete positions 142, 141 and 140, leaving 140 characters and the cursor at
            // 140.
            while (s.length() > 140) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mContent.setSelection(editStart);
            mContent.addTextChangedListener(textWatcher);

            mShowCount.setText(s.length() + "/140");
            mTitleView.setText("写菠萝" + "(" + s.length() + "/" + 140 + ")");
            // Empty content restores the plain screen title instead of showing a 0/140 count.
            if (s.length() == 0) mTitleView.setText(R.string.push_message);

            // The counter turns red only at exactly 140, which the trimming above makes the
            // highest possible length.
            if (s.length() == 140) {
                mShowCount.setTextColor(Color.RED);
            } else {
                mShowCount.setTextColor(mContext.getResources().getColor(R.color.default_grey));
            }
        }
    };

    @Subscribe
    public void onEventMainThread(SendBoluoEvent event) {
        if (event.isSuccess) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            // RESULT_OK is what makes HotFragment and NewFragment, which start this screen,
            // refresh their lists in onActivityResult.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
            // Only a failed result re-enables sending.
            isSending.set(0);
        }
    }
}
