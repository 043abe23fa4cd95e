// Stand-in for the XianWan ad wall SDK's page (it can't be had here): shows its title over the bar
// colour it was given.
package com.xianwan.sdklibrary.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class XWADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("barColor")));
        setContentView(title);
    }
}
