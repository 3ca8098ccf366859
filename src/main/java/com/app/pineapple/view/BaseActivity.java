/*
 * Base activity that sets up a shared toolbar with a title and a back arrow.
 */
package com.app.pineapple.view;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.pineapple.R;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 初始化带标题和返回箭头的TopBar
     */
    protected Toolbar initBackTopBar(int titleResId) {
        // Looks up views by id, so it must be called after setContentView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar's own title is cleared so that only the separate title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleResId);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this activity.
                finish();
            }
        });
        return toolbar;
    }
}
