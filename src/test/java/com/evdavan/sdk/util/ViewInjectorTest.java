/*
 * Checks that ViewInjector.inject fills the Binding-annotated fields declared in Holder and in its
 * superclass Base from views found by id in the given layout. A field whose view is absent keeps
 * whatever it held before and is not cleared.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {
    static class Base {
        @Binding(name = "android:id/text1", description = "id")
        TextView title;
    }

    static class Holder extends Base {
        @Binding(name = "android:id/text2", type = "id")
        TextView extra;
    }

    private static LinearLayout layoutWith(TextView child, int id) {
        child.setId(id);
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.addView(child);
        return layout;
    }

    @Test
    public void bindsByNameWithSuperclassFieldsAndKeepsFieldsNotFound() {
        Context context = RuntimeEnvironment.getApplication();
        TextView title = new TextView(context);
        TextView extra = new TextView(context);
        Holder holder = new Holder();

        // The first layout holds only text1, so title is bound and extra stays null.
        ViewInjector.inject(holder, layoutWith(title, android.R.id.text1));
        assertSame(title, holder.title);
        assertNull(holder.extra);

        // The second layout holds only text2, so extra is bound while title keeps its earlier
        // view.
        ViewInjector.inject(holder, layoutWith(extra, android.R.id.text2));
        assertSame(extra, holder.extra);
        assertSame(title, holder.title);
    }
}
