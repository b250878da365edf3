package o;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.common.base.Predicate;

/** True for a field that holds text (the invite screens ask before skipping such a field). */
public final class HasTextPredicate implements Predicate<TextView> {
    public HasTextPredicate(Activity activity) {
    }

    @Override
    public boolean apply(TextView field) {
        return !TextUtils.isEmpty(field.getText());
    }
}
