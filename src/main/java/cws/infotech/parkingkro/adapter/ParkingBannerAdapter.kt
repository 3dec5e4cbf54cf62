/*
 * Feeds a ViewPager one banner per URL: each page is a full-size ImageView that Volley fills
 * through Utils.loadVolleyImage. The pager adds each page to the container when it is created and
 * removes it when discarded.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cws.infotech.parkingkro.Utils.Utils

/**
 * One ViewPager page per banner image URL; a null list gives no pages.
 */
class ParkingBannerAdapter(private val context: Context, private val bannerList: ArrayList<String>?) : PagerAdapter() {

    override fun getCount(): Int = bannerList?.size ?: 0

    /**
     * The key object returned for each page is its ImageView, so identity tells the pager which
     * page a view shows.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // The !! holds because a null list gives a count of zero, so no position is ever asked
        // for.
        Utils.loadVolleyImage(bannerList!![position], imageView, context)
        container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
