package net.alvevik.htmleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.io.File;

/*
 *  This class is the extended version of AutoCompleteTextView which always shows the complete suggestion list
 *  and appends a file separator to the chosen suggestion.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView
{
    public CustomAutoCompleteView(Context context)
    {
        super(context);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //  Here you should return suggestions on ANY text, not only specific
    //  Small thing to note is that we are not performing filtering on text, but always empty string
    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        // Passing an empty string instead of the typed text makes the adapter's filter match every
        // entry, so the full suggestion list shows whatever the user has typed.
        super.performFiltering("", keyCode);
    }

    @Override
    protected void replaceText(CharSequence text)
    {
        // Appends rather than replaces, so the chosen suggestion goes after the text already in
        // the field, followed by a separator.
        super.append(text + File.separator);
        String fieldText = super.getText().toString();
        // Drops the trailing separator again unless the field holds only that one character, so a
        // bare "/" stays.
        if(fieldText.length() > 1 && fieldText.endsWith(File.separator))
            super.replaceText(fieldText.substring(0, fieldText.length() - 1));
    }
}
