// Stand-in for the GifView library view: an ImageView that plays a GIF resource (ImageDecoder on API 28+, first frame before).
package lal.adhish.gifprogressbar

import android.content.Context
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView

class GifView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    override fun setImageResource(resId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val drawable = try {
                ImageDecoder.decodeDrawable(ImageDecoder.createSource(resources, resId))
            } catch (e: Exception) {
                null // not decodable as an image (e.g. an XML drawable): shown as a plain drawable below
            }
            if (drawable != null) {
                setImageDrawable(drawable)
                (drawable as? AnimatedImageDrawable)?.start()
                return
            }
        }
        super.setImageResource(resId)
    }
}
