/*
 * An ImageView that keeps an unblurred ARGB_8888 source copy of its picture, so it can show a
 * color-set variant of a named drawable, dim itself by a color part's alpha, and show a blurred or
 * sharp copy of that source. The attribute constructors read a base name and an alpha part in
 * init. applyColorSet then turns the name into "<base>_<suffix>", looks it up as a drawable in the
 * app package and decodes it unscaled. setImageDrawable updates the stored source only while
 * mIsSaveOriginalBitmap is true, and setImageBitmapWithBlur lowers that flag around its own super
 * call so the copy it shows never replaces the source. The single-Context constructor skips init,
 * so the flag stays false there and drawables set later are not copied.
 */
package com.dradania.watchplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradania.gshockplus.util.GshockplusUtil;
import com.dradania.gshockplus.util.Log;
import com.dradania.watchplus.R;

public class SheColorSetImageView extends ImageView implements SheColorSetView {

    /**
     * Base name of a drawable family. Each color set picks "<base>_<suffix>" from it. Null means
     * the view uses the drawable given by its layout or by setImageDrawable instead.
     */
    private String mImageResourceBaseName = null;
    /**
     * Unblurred source that setBlur and clearBlur draw from. Replacing it through
     * setOriginalBitmap recycles the previous bitmap.
     */
    private Bitmap mOriginalBitmap;
    private SheColorSet mSheColorSet = null;
    /**
     * Part whose alpha applyColorSet applies to the whole image. It stays null unless the
     * attribute value is 1.
     */
    private SheColorPart mAlphaColorPart = null;
    /**
     * Amount handed to GshockplusUtil.blurBitmap. It is only read while mHasBlur is true, so the
     * NaN default is never used.
     */
    private float mBlur = Float.NaN;
    private boolean mHasBlur = false;
    /**
     * While true, setImageDrawable copies each new bitmap into mOriginalBitmap. It becomes true
     * only at the end of init.
     */
    private boolean mIsSaveOriginalBitmap = false;

    public SheColorSetImageView(Context context) {
        super(context);
    }

    public SheColorSetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SheColorSetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        Context context = this.getContext();
        Resources resources = context.getResources();
        final TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.SheColorSetImageView,
                defStyle,
                0
        );

        // Attribute index 1 is the base name. When it is absent the field stays null and the view
        // falls back to its own drawable below.
        if (a.hasValue(1)) {
            mImageResourceBaseName = a.getString(
                    1
            );
        }

        if (a.hasValue(0)) {
            int alphaColorPart = a.getInt(
                    0,
                    0
            );
            // Only value 1 maps to ColorPart1. Any other value, including the default 0, leaves no
            // alpha part, so applyColorSet never changes the alpha.
            switch (alphaColorPart) {
                case 1:
                    mAlphaColorPart = SheColorPart.ColorPart1;
                    break;
                default:
                    mAlphaColorPart = null;
            }
        }

        a.recycle();

        // Without a base name, the source is an immutable ARGB_8888 copy of the drawable the
        // layout set. A non-bitmap or missing drawable leaves no source, and blur then has nothing
        // to draw.
        if (mImageResourceBaseName == null) {
            Drawable drawable = this.getDrawable();
            if (drawable == null) {
                Log.w(Log.Tag.OTHER, "SheColorSetImageView.init() " +
                        "getDrawable() returns null.");
            } else if (drawable instanceof BitmapDrawable) {
                Log.d(Log.Tag.OTHER, "SheColorSetImageView.init() " +
                        "getDrawable() returns BitmapDrawable.");
                Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap originalBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                this.setOriginalBitmap(originalBitmap);
            } else {
                Log.w(Log.Tag.OTHER, "SheColorSetImageView.init() " +
                        "getDrawable() returns non null.");
            }
        } else {
            // With a base name, the SH1 variant is shown until applyColorSet picks a set. A
            // resource id of 0 from getIdentifier means no drawable by that name exists.
            String drawableResourceName = SheColorSetUtils.getColorSetDrawableResourceName(
                    mImageResourceBaseName,
                    SheColorSet.SH1
            );
            int drawableResourceId = resources.getIdentifier(
                    drawableResourceName,
                    "drawable",
                    "com.dradania.watchplus"
            );
            if (drawableResourceId == 0) {
                Log.w(Log.Tag.OTHER, "SheColorSetImageView.init() " +
                        "drawable/" + drawableResourceName + " not found.");
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inScaled off, the bitmap is decoded at the resource's own pixel size with
                // no density scaling.
                opts.inScaled = false;
                Bitmap originalBitmap = BitmapFactory.decodeResource(
                        resources, drawableResourceId, opts);
                this.setOriginalBitmap(originalBitmap);
                // The displayed image is loaded from the resource as usual, density scaling
                // included, while the stored source keeps the unscaled pixels.
                this.setImageResource(drawableResourceId);
            }
        }
        // The flag is raised only after the initial source is stored, so drawables set during
        // construction are not copied twice.
        mIsSaveOriginalBitmap = true;

        Log.d(Log.Tag.OTHER, "SheColorSetImageView.init() " +
                "mImageResourceBaseName=" + mImageResourceBaseName +
                " => mOriginalBitmap=" + mOriginalBitmap);

    }

    @Override
    public void setImageDrawable(Drawable aDrawable) {
        Log.d(Log.Tag.OTHER, "SheColorSetImageView.setImageDrawable()" +
                " aDrawable=" + aDrawable);
        // Skipped during construction and inside setImageBitmapWithBlur, so the blurred copy shown
        // there never becomes the source.
        if (mIsSaveOriginalBitmap) {
            Bitmap originalBitmap = null;
            // A null or non-bitmap drawable still replaces the source with null, which recycles
            // the old one.
            if (aDrawable != null) {
                if (aDrawable instanceof BitmapDrawable) {
                    Log.d(Log.Tag.OTHER, "SheColorSetImageView.setImageDrawable()" +
                            " aDrawable is BitmapDrawable.");
                    Bitmap sourceBitmap = ((BitmapDrawable) aDrawable).getBitmap();
                    if (sourceBitmap != null) {
                        originalBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                } else {
                    Log.w(Log.Tag.OTHER, "SheColorSetImageView.init()" +
                            " setImageDrawable() aDrawable is not BitmapDrawable.");
                }
            }
            this.setOriginalBitmap(originalBitmap);
        }
        super.setImageDrawable(aDrawable);
    }

    /**
     * The previous source is recycled before it is replaced, so no caller may keep using a bitmap
     * stored here once a new one arrives. aBitmap may be null.
     */
    private void setOriginalBitmap(Bitmap aBitmap) {
        Log.d(Log.Tag.OTHER, "SheColorSetImageView.setOriginalBitmap()");
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
        }
        mOriginalBitmap = aBitmap;
    }

    private void setImageBitmapWithBlur(Bitmap aBitmap) {
        if (aBitmap == null) {
            Log.w(Log.Tag.OTHER, "SheColorSetImageView.setImageBitmapWithBlur()" +
                    " aBitmap is null.");
        } else {
            // The mutable copy is blurred in place while the source stays untouched. This lets
            // clearBlur restore a sharp image later.
            Bitmap newBitmap = aBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (mHasBlur) {
                GshockplusUtil.blurBitmap(this.getContext(), newBitmap, mBlur);
            }
            mIsSaveOriginalBitmap = false;
            super.setImageBitmap(newBitmap);
            mIsSaveOriginalBitmap = true;
        }
    }

    @Override
    public void applyColorSet(SheColorSet aSheColorSet) {
        mSheColorSet = aSheColorSet;
        // Views without a base name keep their picture and only get the alpha step below.
        if (mImageResourceBaseName != null) {
            Resources resources = this.getContext().getResources();
            String drawableResourceName = SheColorSetUtils.getColorSetDrawableResourceName(
                    mImageResourceBaseName, mSheColorSet);
            int drawableResourceId = resources.getIdentifier(
                    drawableResourceName,
                    "drawable",
                    "com.dradania.watchplus"
            );
            if (drawableResourceId == 0) {
                Log.w(Log.Tag.OTHER, "SheColorSetImageView.applyColorSet() " +
                        "drawable/" + drawableResourceName + " not found.");
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = false;
                Bitmap originalBitmap = BitmapFactory.decodeResource(resources, drawableResourceId,
                        opts);
                this.setOriginalBitmap(originalBitmap);
                // Showing the new resource drops any blur until setBlur or clearBlur runs again.
                this.setImageResource(drawableResourceId);
            }
        }
        if (mAlphaColorPart != null) {
            // For example, SH2 with ColorPart1 gives alpha 25 of 255.
            this.setImageAlpha(SheColorSetUtils.getImageAlpha(aSheColorSet, mAlphaColorPart));
        }
        Log.d(Log.Tag.OTHER, "SheColorSetImageView.applyColorSet() " +
                "mImageResourceBaseName=" + mImageResourceBaseName +
                " => mOriginalBitmap=" + mOriginalBitmap);
    }

    /**
     * If a color set was already applied, the new base name takes effect at once. Otherwise it
     * waits for the first applyColorSet.
     */
    public void setResourceBaseName(String aResourceBaseName) {
        mImageResourceBaseName = aResourceBaseName;
        if (mSheColorSet != null) {
            this.applyColorSet(mSheColorSet);
        }
    }

    /**
     * The blur is computed on a fresh copy of the source each time it is called, so repeated calls
     * do not stack blurs.
     */
    public void setBlur(float aBlur) {
        mBlur = aBlur;
        mHasBlur = true;
        this.setImageBitmapWithBlur(mOriginalBitmap);
    }

    public boolean hasBlur() {
        return mHasBlur;
    }

    public void clearBlur() {
        mHasBlur = false;
        this.setImageBitmapWithBlur(mOriginalBitmap);
    }

    /**
     * Decodes the variant for the last applied color set, unscaled, as a new bitmap that the view
     * does not keep. It returns null when there is no base name or no matching drawable.
     */
    public Bitmap createImageResourceBaseBitmap() {
        Bitmap bitmap = null;
        if (mImageResourceBaseName != null) {
            Resources resources = this.getContext().getResources();
            String drawableResourceName = SheColorSetUtils.getColorSetDrawableResourceName(
                    mImageResourceBaseName, mSheColorSet);
            int drawableResourceId = resources.getIdentifier(
                    drawableResourceName,
                    "drawable",
                    "com.dradania.watchplus"
            );
            if (drawableResourceId != 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = false;
                bitmap = BitmapFactory.decodeResource(resources, drawableResourceId, opts);
            } else {
                Log.w(Log.Tag.OTHER, "drawable/" + drawableResourceName + " not found.");
            }
        }
        return bitmap;
    }

    /**
     * Scales the view uniformly by the larger of view/offset ratios so an aOffsetX by aOffsetY
     * area covers it. The result is centred horizontally, centred vertically and then moved up by
     * aRotation pixels. Example: a 200x100 view with offsets 100x100 gives scale max(2, 1) = 2, x
     * shift round((200 - 200) * 0.5) = 0, and y shift round(-(200 - 100) * 0.5 - aRotation) = -50
     * - aRotation. An offset of zero or less keeps that ratio at 1.
     */
    public static Matrix createImageMatrix(Bitmap aBitmap, int aViewWidth, int aViewHeight,
                                           int aOffsetX, int aOffsetY, int aRotation) {
        Matrix imageMatrix = new Matrix();

        float scaleX = 1F;
        float scaleY = 1F;
        if (aOffsetX > 0) {
            scaleX = aViewWidth / (float) aOffsetX;
        }
        if (aOffsetY > 0) {
            scaleY = aViewHeight / (float) aOffsetY;
        }

        float scale = Math.max(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(
                Math.round((aViewWidth - (aOffsetX * scale)) * 0.5F),
                Math.round(-((aOffsetY * scale) - aViewHeight) * 0.5F - aRotation));
        return imageMatrix;
    }
}
