// Stand-in for Matisse (com.zhihu.matisse), which no Maven registry serves: only the members this app calls.
// Collects the selection options and starts the platform's content picker for the chosen mime types.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    // Kept for the caller's chained calls; the platform picker has no equivalent for these.
    private boolean countable;
    private int orientation;
    private float thumbnailScale;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes.isEmpty() ? EnumSet.noneOf(MimeType.class) : EnumSet.copyOf(mimeTypes);
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /** Starts the platform picker; the caller gets the result under requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> mimes = mimeStrings();
        if (mimes.size() == 1) {
            intent.setType(mimes.get(0));
        } else {
            intent.setType("*/*");
            if (!mimes.isEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
            }
        }
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Matisse.maxSelectable = maxSelectable;
        matisse.startForResult(intent, requestCode);
    }

    /** The chosen mime strings, a whole kind (every image type, say) folded into "image/*". */
    private List<String> mimeStrings() {
        List<String> kindsDone = new ArrayList<>();
        List<String> result = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            String kind = type.kind();
            if (kindsDone.contains(kind)) {
                continue;
            }
            if (mimeTypes.containsAll(allOfKind(kind))) {
                kindsDone.add(kind);
                result.add(kind + "/*");
            } else {
                result.add(type.mimeTypeName());
            }
        }
        return result;
    }

    private static Set<MimeType> allOfKind(String kind) {
        Set<MimeType> all = EnumSet.noneOf(MimeType.class);
        for (MimeType type : MimeType.values()) {
            if (type.kind().equals(kind)) {
                all.add(type);
            }
        }
        return all;
    }
}
