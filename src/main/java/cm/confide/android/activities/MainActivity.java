package cm.confide.android.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.core.BaseActivity;
import butterknife.ButterKnife;
import cm.confide.android.R;
import cm.confide.android.fragments.messaging.ChatsFragment;
import cm.confide.android.fragments.messaging.ComposeButtonFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the toolbar as action bar, the section tabs and the bottom navigation.
 */
public class MainActivity extends BaseActivity {
    Toolbar mToolbar;
    TabLayout tabLayout;
    BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_chats));
        if (savedInstanceState == null) {
            // The chats tab: the conversation list and the compose button over it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new ChatsFragment())
                    .add(R.id.compose_button_container, new ComposeButtonFragment())
                    .commit();
        }
    }
}
