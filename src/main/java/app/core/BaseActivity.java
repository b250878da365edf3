package app.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base screen: every activity extends it.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
