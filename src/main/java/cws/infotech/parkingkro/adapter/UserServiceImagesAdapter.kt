/*
 * Shows CapturedImage items in a RecyclerView. Each cell shows an in-memory bitmap, an image that
 * Glide loads from the item's URL, or a placeholder drawable. The delete icon is visible only when
 * the item has a bitmap or a URL. Taps on the icon and on the image both go to the
 * DeleteImageIconListener with the item and its position, plus a boolean that tells the two kinds
 * of tap apart.
 */
package cws.infotech.parkingkro.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.listener.DeleteImageIconListener
import cws.infotech.parkingkro.model.CapturedImage

class UserServiceImagesAdapter(
    var contxt: Context,
    val list: List<CapturedImage>,
    var deleteImageIconListener: DeleteImageIconListener
) :
    RecyclerView.Adapter<UserServiceImagesAdapter.SelectedImagesViewHolder>() {

    lateinit var context: Context
    lateinit var lists: List<CapturedImage>
    lateinit var deleteImageListener: DeleteImageIconListener

    /**
     * Copies the constructor arguments into the fields used later: context for inflation and
     * Glide, and deleteImageListener for the click callbacks.
     */
    init {
        context = contxt
        lists = list
        deleteImageListener = deleteImageIconListener
    }


    override fun onBindViewHolder(holder: SelectedImagesViewHolder, position: Int) {


        val selectedImage = list[position]
        // The checks run in the order bitmap, then URL, then neither, so an item with both a
        // bitmap and a URL shows the bitmap and skips the network load.
        if (selectedImage?.document_bitmap != null) {
            holder?.mDocumentImage?.setImageBitmap(list[position].document_bitmap)
            holder.mDeleteIcon.visibility = View.VISIBLE
        } else if (selectedImage.document_bitmap == null && selectedImage.document_url != null) {

            // The placeholder appears while Glide loads and stays in place if the load fails.
            val options = RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)

            Glide.with(context).load(selectedImage.document_url).apply(options).into(holder.mDocumentImage)
            holder.mDeleteIcon.visibility = View.VISIBLE
        } else {
            // With neither a bitmap nor a URL there is nothing to remove, so the cell shows the
            // placeholder and the delete icon is hidden.
            holder?.mDocumentImage?.setImageBitmap(
                BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.placeholder
                )
            )
            holder?.mDeleteIcon?.visibility = View.GONE
        }

        // Listeners are set again on every bind because holders are reused. The flag true marks a
        // tap on the delete icon, and position is the value captured at bind time.
        holder?.mDeleteIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                deleteImageListener.deleteImageIconListener(selectedImage, position, true)
            }
        })
        holder?.mDocumentImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                deleteImageListener.deleteImageIconListener(selectedImage, position, false)
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedImagesViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.user_service_image_list_item, parent, false)
        val holder = SelectedImagesViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }


    class SelectedImagesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var mDocName: TextView
        lateinit var mDeleteIcon: TextView
        lateinit var mDocumentImage: ImageView


        init {
            mDocName = view.findViewById(R.id.mDocName)
            mDeleteIcon = view.findViewById(R.id.mDeleteIcon)
            mDocumentImage = view.findViewById(R.id.mDocumentImage)
        }
    }

}
