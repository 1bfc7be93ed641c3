/*
 * Opens the server's task list page, which is Config.BASE_URL_PATH followed by "taskList". It sets
 * the task_list title and always asks for the title button, with no task_id. Loading and link
 * handling come from TaskWebActivity.
 */
package com.baidu.shenbian.activity;

import com.baidu.shenbian.R;
import com.baidu.shenbian.util.Config;

/**
 * 任务页，旧版的浮层、推荐页和搜索首页的任务按钮打开（不带 extra）：网页显示服务器的任务列表，
 * 任务链接和标题右按钮（task_detial_button，不带 task_id）的处理与 TaskWebActivity 相同。
 */
public class TaskDetailActivity extends TaskWebActivity {
    /**
     * 任务列表网页，接在 Config.BASE_URL_PATH 之后
     */
    private static final String TASK_LIST_PAGE = "taskList";

    @Override
    public void initIntentData() {
        mUrl = Config.BASE_URL_PATH + TASK_LIST_PAGE;
        mTitleText = getString(R.string.task_list);
        mShowButton = true;
    }

    @Override
    public void initLayout() {
        // This layout must hold the same view ids that initViews looks up.
        setContentView(R.layout.task_detail_layout);
        initViews();
    }
}
