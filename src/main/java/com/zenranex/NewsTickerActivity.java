package com.zenranex;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the news that HomePage loaded into BaseActivity.newsText.
 */
public class NewsTickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_ticker);
        PlainScreen.showTitle(this, getResources().getString(R.string.news_title));
        ((TextView) findViewById(R.id.news_text)).setText(BaseActivity.newsText);
    }

    /**
     * HomePage finished when it opened the news, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        PlainScreen.goHome(this);
    }
}
