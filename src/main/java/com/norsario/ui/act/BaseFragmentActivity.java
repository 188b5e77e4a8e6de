/*
 * Hosts one fragment, chosen at launch, under a title bar with a back button and an optional
 * description line. Every startFragment overload funnels into the five-argument form, which packs
 * the title, description, fragment class name and argument bundle into the intent. onCreate reads
 * these extras back, builds the fragment by reflection and puts it in the container. Clicks on the
 * description line are forwarded to the hosted fragment's onDescClick hook.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norsario.ui.fragment.BaseFragmentActivityFragment;
import com.norsario.xueban.R;

import org.apache.commons.lang3.StringUtils;

public class BaseFragmentActivity extends AppCompatActivity {
    public static final String ARG_DATA = "data";
    public static final String ARG_FRAGMENT = "fragment";
    public static final String ARG_TITLE= "title";
    public static final String ARG_DESC= "desc";

    /**
     * The intent carries only the class name string, which onCreate later resolves with
     * Class.forName. A null title, desc or arg is stored as a null extra and read back as null.
     */
    public static void startFragment(@NonNull Context context, @Nullable String title,@Nullable String desc, @NonNull Class<? extends BaseFragmentActivityFragment> clazz, @Nullable Bundle arg){
        Intent it = new Intent(context, BaseFragmentActivity.class);
        it.putExtra(ARG_TITLE, title);
        it.putExtra(ARG_DESC, desc);
        it.putExtra(ARG_FRAGMENT, clazz.getName());
        it.putExtra(ARG_DATA, arg);
        context.startActivity(it);
    }

    public static void startFragment(@NonNull Context context, @Nullable String title, @NonNull Class<? extends BaseFragmentActivityFragment> clazz, @Nullable Bundle arg){
        startFragment(context, title, null, clazz, arg);
    }

    public static void startFragment(@NonNull Context context, @Nullable String title, @NonNull Class<? extends BaseFragmentActivityFragment> clazz){
        startFragment(context, title, clazz, null);
    }

    public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragmentActivityFragment> clazz, @Nullable Bundle arg){
        startFragment(context, null, clazz, arg);
    }

    public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragmentActivityFragment> clazz){
        startFragment(context, null, clazz);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra(ARG_TITLE);
        ((TextView)findViewById(R.id.title)).setText(StringUtils.isEmpty(title)?"":title);

        String desc = getIntent().getStringExtra(ARG_DESC);
        TextView descTV = (TextView) findViewById(R.id.desc);
        // The description view keeps its layout visibility unless desc is non-empty; only then is
        // it made visible and filled.
        if(StringUtils.isNotEmpty(desc)){
            descTV.setVisibility(View.VISIBLE);
            descTV.setText(desc);
        }

        try {
            String clazz = getIntent().getStringExtra(ARG_FRAGMENT);
            // newInstance needs a public no-argument constructor. Factory methods such as
            // newInstance(Bundle) on subclasses are bypassed, so arguments come only from
            // setArguments on the next line.
            final BaseFragmentActivityFragment fragment = (BaseFragmentActivityFragment) Class.forName(clazz).newInstance();
            fragment.setArguments(getIntent().getBundleExtra(ARG_DATA));

            // The listener is set after the fragment exists so it can reach that instance. It is
            // attached even when the description view stays hidden.
            descTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onDescClick();
                }
            });

            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // If reflection fails, the trace is printed and the screen shows only the header over
            // an empty container.
            e.printStackTrace();
        }
    }
}
