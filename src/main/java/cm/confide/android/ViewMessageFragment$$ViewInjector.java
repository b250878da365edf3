/*
 * Binds the message fragment's twelve views. Each one is looked up by id with findRequiredView and
 * cast into the matching field, and the description string names that field for the finder. The
 * casts assume the layout gives each id the widget type its field declares. ViewMessageActivity
 * later reads the reply and next buttons bound here.
 */
package cm.confide.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import o.BlurImageView;
import o.MessageImageView;
import common.ViewInjection;

public class ViewMessageFragment$$ViewInjector<T extends ViewMessageFragment>
        implements ViewInjection.Injector<T>
{
    /**
     * target is cast directly to ViewMessageFragment whatever T is. view is the root handed to the
     * finder for every lookup.
     */
    @Override
    public final void inject(ViewInjection.Finder finder, Object target, KeyEvent.Callback view)
    {
        ViewMessageFragment fragment = (ViewMessageFragment) target;

        View found;
        View footer;

        found = finder.findRequiredView(view, R.id.message_scroll_view, "field 'mScrollView'");
        fragment.mScrollView = (ScrollView) found;

        found = finder.findRequiredView(view, R.id.message_layout, "field 'mMessageLayout'");
        fragment.mMessageLayout = (RelativeLayout) found;

        found = finder.findRequiredView(view, R.id.message_text_view, "field 'mTextView'");
        fragment.mTextView = (TextView) found;

        found = finder.findRequiredView(view, R.id.message_image_layout, "field 'mImageLayout'");
        fragment.mImageLayout = (RelativeLayout) found;

        found = finder.findRequiredView(view, R.id.message_image_view, "field 'mImageView'");
        fragment.mImageView = (MessageImageView) found;

        found = finder.findRequiredView(view, R.id.message_blur_image_view, "field 'mBlurImageView'");
        fragment.mBlurImageView = (BlurImageView) found;

        found = finder.findRequiredView(view, R.id.message_image_help_text_view, "field 'mImageHelpTextView'");
        fragment.mImageHelpTextView = (TextView) found;

        found = finder.findRequiredView(view, R.id.message_hand, "field 'mHandView'");
        fragment.mHandView = (ImageView) found;

        found = finder.findRequiredView(view, R.id.action_cards, "field 'mActionCardsView'");
        fragment.mActionCardsView = (LinearLayout) found;

        // The footer is kept as a plain View, with no cast.
        footer = finder.findRequiredView(view, R.id.footer_buttons, "field 'mFooterButtons'");
        fragment.mFooterButtons = footer;

        // These two buttons are the ones ViewMessageActivity gives click listeners in onResume and
        // shows or hides in refreshButtons.
        found = finder.findRequiredView(view, R.id.button_reply, "field 'mButtonReply'");
        fragment.mButtonReply = (Button) found;

        found = finder.findRequiredView(view, R.id.button_next, "field 'mButtonNext'");
        fragment.mButtonNext = (Button) found;
    }
}
