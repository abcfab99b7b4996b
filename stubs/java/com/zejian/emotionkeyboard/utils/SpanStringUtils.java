// Stand-in for the emotionkeyboard SpanStringUtils (not served): shows emoji codes such as "[微笑]" in a text as their emoji.
package com.zejian.emotionkeyboard.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtils {

    /**
     * The emoji codes, in the order the panel shows them, and the emoji drawn for each.
     */
    public static final Map<String, String> EMOTIONS = new LinkedHashMap<>();

    static {
        String[] table = {
                "[微笑]", "\uD83D\uDE42", "[大笑]", "\uD83D\uDE04", "[呲牙]", "\uD83D\uDE01", "[可爱]", "\uD83D\uDE0A",
                "[害羞]", "\uD83D\uDE33", "[调皮]", "\uD83D\uDE1C", "[得意]", "\uD83D\uDE0E", "[流泪]", "\uD83D\uDE22",
                "[大哭]", "\uD83D\uDE2D", "[发怒]", "\uD83D\uDE20", "[惊讶]", "\uD83D\uDE2E", "[疑问]", "\uD83E\uDD14",
                "[睡]", "\uD83D\uDE34", "[晕]", "\uD83D\uDE35", "[再见]", "\uD83D\uDC4B", "[强]", "\uD83D\uDC4D",
                "[弱]", "\uD83D\uDC4E", "[握手]", "\uD83E\uDD1D", "[玫瑰]", "\uD83C\uDF39", "[爱心]", "\u2764\uFE0F"};
        for (int i = 0; i < table.length; i += 2) {
            EMOTIONS.put(table[i], table[i + 1]);
        }
    }

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Known codes in source get a span that draws their emoji; the text itself keeps the codes.
     * There is one emoji table, so every type uses it.
     */
    public static SpannableString getEmotionContent(int type, Context context, TextView tv, String source) {
        SpannableString spannable = new SpannableString(source == null ? "" : source);
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            String emoji = EMOTIONS.get(matcher.group());
            if (emoji != null)
                spannable.setSpan(new EmojiSpan(emoji), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    static class EmojiSpan extends ReplacementSpan {
        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null)
                paint.getFontMetricsInt(fm);
            return (int) Math.ceil(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
