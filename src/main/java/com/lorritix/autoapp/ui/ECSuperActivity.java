package com.lorritix.autoapp.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.Language;
import com.lorritix.autoapp.ui.view.ColorView;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.ToolsUtils;

/**
 * Screen frame: a status-bar ColorView, then the TopBarView, then the layout of getLayoutId()
 * filling the rest. Subclasses never call setContentView; they hide the bars they don't want.
 * The saved language is applied before the frame inflates, so every screen shows it from the start.
 */
public abstract class ECSuperActivity extends ECFragmentActivity {

    private ColorView mStatusBarView;
    private TopBarView mTopBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Language language = AppConfig.getCurrentLanguage();
        if (language != null) {
            ToolsUtils.switchLanguage(language.getFlag(), this);
        }
        setContentView(R.layout.ec_super_activity);
        mStatusBarView = (ColorView) findViewById(R.id.ec_status_bar);
        mTopBarView = (TopBarView) findViewById(R.id.ec_top_bar);
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.ec_content), true);
    }

    /**
     * The content layout shown below the top bar.
     */
    public abstract int getLayoutId();

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    public ColorView getStatusBarView() {
        return mStatusBarView;
    }
}
