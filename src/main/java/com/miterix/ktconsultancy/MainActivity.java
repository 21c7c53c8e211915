/*
 * MainActivity keeps the toolbar title and the fragment in R.id.container in step through show.
 * onCreate shows Home titled with the home string. Each of the four menu items hands its own menu
 * title to both the fragment's createFor and the toolbar, and unknown items fall through to the
 * superclass.
 */
package com.miterix.ktconsultancy;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.miterix.fragment.HomeFragment;
import com.miterix.fragment.ImpDocsFragment;
import com.miterix.fragment.UploadDocsFragment;
import com.miterix.fragment.UsersFragment;
import com.miterix.utils.CustomTextView;

/**
 * Hosts the four screens of the options menu in one container, Home first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Held so that show can retitle the toolbar on every screen change.
     */
    private CustomTextView tool_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tool_title = findViewById(R.id.tool_title);
        // At start the title comes from R.string.home, while the menu path uses the item's title.
        // The two must read alike for Home to look the same both ways; HomeTest expects "Home".
        String home = getString(R.string.home);
        show(HomeFragment.createFor(home), home);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once before the switch, so each branch passes the same text to the fragment and to
        // the toolbar.
        String title = item.getTitle().toString();
        switch (item.getItemId()) {
            case R.id.menu_home:
                show(HomeFragment.createFor(title), title);
                return true;
            case R.id.menu_users:
                show(UsersFragment.createFor(title), title);
                return true;
            case R.id.menu_upload_docs:
                show(UploadDocsFragment.createFor(title), title);
                return true;
            case R.id.menu_imp_docs:
                show(ImpDocsFragment.createFor(title), title);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment, String title) {
        tool_title.setText(title);
        // replace drops whatever the container held. With no back-stack entry, Back leaves the
        // activity instead of stepping through earlier screens.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
