// Stand-in for the emoticon text helper used with XhsEmoticonsKeyboard (sj.keyboard): turns emoticon codes such as
// "[smile_1]" into images of the app's drawable with that name. The codes keep their characters (the image is a span
// over them), so offsets into the text stay valid; codes without a drawable stay plain text.
package sj.keyboard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileUtils {

    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    /** @param size edge length of each emoticon image, in pixels */
    public static Spannable getSmiledText(Context context, CharSequence text, int size) {
        Spannable spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int id = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
