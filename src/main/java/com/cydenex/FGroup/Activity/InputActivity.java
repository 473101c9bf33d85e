/*
 * Lets the user type one line of text and hands it back to the activity that started it for a
 * result. The caller sets the title, hint, initial text and character limit through the intent
 * keys declared here. Done returns the text under INPUT_RESULT_KEY with RESULT_OK, while Back only
 * finishes, which leaves the caller with the default canceled result.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

public class InputActivity extends FGBaseActivity {

    @Override
    protected int bindLayoutId()
    {
        return R.layout.activity_input;
    }

    /**
     * Request code that callers pass to startActivityForResult and then check in onActivityResult
     * to recognise this screen's reply.
     */
    public static final int INPUT_BACK = 188;

    /**
     * Character limit used when the intent has no INPUT_MAX_KEY extra.
     */
    public static final int INPUT_MAX = 80;

    public static final String INPUT_HINT_KEY = "INPUT_HINT_KEY";

    public static final String INPUT_TITLE_KEY = "INPUT_TITLE_KEY";

    public static final String INPUT_INIT_KEY = "INPUT_INIT_KEY";

    public static final String INPUT_MAX_KEY = "INPUT_MAX_KEY";

    public static final String INPUT_RESULT_KEY = "INPUT_RESULT_KEY";

    private String title;

    private String hint;

    private String init;

    private int max;

    private EditText inputEdit;

    @Override
    protected void prepareUI() {
        title = getIntent().getStringExtra(INPUT_TITLE_KEY);
        hint = getIntent().getStringExtra(INPUT_HINT_KEY);
        init = getIntent().getStringExtra(INPUT_INIT_KEY);
        max = getIntent().getIntExtra(INPUT_MAX_KEY, INPUT_MAX);
        inputEdit = findViewById(R.id.input_edit);
        inputEdit.setHint(hint);
        // Prefills only when text was supplied; otherwise the field stays empty and the hint
        // shows.
        if (init != null) {
            inputEdit.setText(init);
        }
        // Replaces any existing filters with a length cap, so with the default of 80 any character
        // past the 80th is cut off, whether typed or pasted.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});

        NavigationItem backItem = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.nav_back), 0, 20).setText("返回", 0).build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NavigationItem completeItem = NavigationItem.Build(this).setText("完成", UnitChanger.dp2px(10.0f)).build();
        completeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the text at tap time, so the caller receives the field as edited, not the
                // prefilled value.
                intent.putExtra(INPUT_RESULT_KEY, inputEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(backItem).addRightItem(completeItem).setText(title).setBackground(R.color.colorBlueTheme);

        // The theme-aware getColor overload exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(this.getResources().getColor(R.color.white, this.getTheme()));
        }else{
            builder.setTextColor(this.getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void afterUI() {

    }


}
