/*
 * Subclasses only supply getTexts. The list calls getView for each visible position; it reuses the
 * recycled row or inflates row_item, asks getTexts for that item's strings, and writes the first
 * three into the title, info and value views. The array must therefore hold at least three
 * entries.
 */
package ir.dornerix.jetmember.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zomorod.jet.R;

import java.util.List;

import org.telegram.messenger.ApplicationLoader;

/**
 * Shows each item of a list in a row of three texts: title, info and value.
 */
public abstract class AdapterRow<T> extends ArrayAdapter<T> {

    AdapterRow(List<T> items) {
        // Built on the application context that ApplicationLoader.onCreate stores, not on an
        // activity's context.
        super(ApplicationLoader.context, R.layout.row_item, items);
    }

    abstract String[] getTexts(int position, T item);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, because every row has the same layout and all three
        // texts are overwritten below.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        String[] texts = getTexts(position, getItem(position));
        ((TextView) view.findViewById(R.id.txtRowTitle)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.txtRowInfo)).setText(texts[1]);
        ((TextView) view.findViewById(R.id.txtRowValue)).setText(texts[2]);
        return view;
    }
}
