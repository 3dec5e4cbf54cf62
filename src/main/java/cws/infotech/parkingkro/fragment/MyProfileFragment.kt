/*
 * Lets a signed-in user view and edit their profile. When the stored user type is 3, it also
 * covers bank, PAN and government ID details, with photos of the documents. On view creation it
 * fills the form from MySharedPrefrences, posts /get_user_by_id/ and completes the form from that
 * reply in onSuccess. Each image control sets exactly one of four slot flags and opens a
 * camera-or-gallery dialog; onActivityResult reads those flags to pick the slot (profile, ID
 * front, ID back, PAN card), shows the bitmap and uploads it at once to /send_vendor_documents/.
 * The update button validates through isFieldNotBlank, sends a plain or multipart update, and
 * onSuccess copies accepted values back into preferences. Every network result comes back through
 * the HttpResponseListener callbacks, told apart only by the tag string given with each request.
 */
package cws.infotech.parkingkro.fragment

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import cws.infotech.parkingkro.MainActivity
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.Utils.AndroidMPermissionManager
import cws.infotech.parkingkro.Utils.Constants
import cws.infotech.parkingkro.Utils.MySharedPrefrences
import cws.infotech.parkingkro.Utils.RealPathUtil
import cws.infotech.parkingkro.Utils.SelectedImage
import cws.infotech.parkingkro.Utils.Utils
import cws.infotech.parkingkro.adapter.NewSpinnerAdapter
import cws.infotech.parkingkro.helper_custom_widget.CircleImageView
import cws.infotech.parkingkro.http.HttpResponseListener
import cws.infotech.parkingkro.http.HttpRestImpl

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as its own HttpResponseListener, so every request started through httpRestImp reports
 * back to showProgress, onError and onSuccess in this class, with the request path reused as the
 * tag.
 */
class MyProfileFragment : Fragment(), HttpResponseListener {
    lateinit var u_email_edt: EditText
    lateinit var u_fname_edt: EditText
    lateinit var u_lname_edt: EditText
    lateinit var u_pro_img: CircleImageView
    lateinit var phone_edt: EditText
    lateinit var bn_edt: EditText
    lateinit var idnum_edt: EditText
    lateinit var acc_num_edt: EditText
    lateinit var regid_edt: EditText
    lateinit var re_acc_num_edt: EditText
    lateinit var ifsc_edt: EditText
    lateinit var pan_num_edt: EditText
    lateinit var up_pc_txv: TextView
    lateinit var up_doc_txv: TextView
    lateinit var up_back_doc_txv: TextView
    lateinit var doc_id_imgview: ImageView
    lateinit var doc_backid_imgview: ImageView
    lateinit var pancard_imgview: ImageView
    lateinit var provider_opt_ly: LinearLayout
    lateinit var update_profile_btn: Button
    lateinit var document_spinner: Spinner
    var TAG: String = "MyProfileFragment"
    /**
     * Name of the ID type chosen in document_spinner. It starts empty, is set by the spinner
     * listener or by a matching gov_id_name from the server, and is sent as gov_id_name on
     * provider updates.
     */
    var selectedDoc: String = ""
    /**
     * The four Is...Click flags record which image slot the next camera or gallery result belongs
     * to. Each click handler sets exactly one of them to true before showing the dialog.
     */
    var IsDocumentClick = false
    var IsIdBackSideClick = false
    /**
     * Request code passed with the camera and storage permission request;
     * onRequestPermissionsResult reacts only to this code.
     */
    var READ_DEVICE_PERMISSION = 1
    var IsPC_Upl_Click = false
    /**
     * Both hold the host activity, assigned in onAttach. Many calls below use !! on them, so those
     * calls must run while the fragment is attached.
     */
    var myContext: Context? = null
    var myActivity: Activity? = null
    /**
     * Profile picture picked in this session. It stays null until a picture is chosen and is
     * checked by isFieldNotBlank and by both update methods to pick the request shape.
     */
    var selectedImageData: SelectedImage? = null
    /**
     * Back side of the ID. It is sent only through uploadVendorDocumentsImages with document type
     * 2, not with the update request.
     */
    var selectedBackIdImageData: SelectedImage? = null
    var selectedIdDocImageData: SelectedImage? = null
    var IsProfileUplClick = false
    /**
     * Request code for the gallery pick. It differs from REQUEST_IMAGE_CAPTURE (0), and
     * onActivityResult relies on that difference to tell gallery results from camera results.
     */
    private val REQUEST_CODE = 1
    lateinit var progress_bar: ProgressBar
    var selectedPCImageData: SelectedImage? = null
    /**
     * File path of the latest image. It is set to the new camera file before the capture intent
     * starts, or resolved from the gallery URI, and onActivityResult decodes from it.
     */
    var mRealProfilePicPath = ""
    internal var REQUEST_IMAGE_CAPTURE = 0

    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * Permissions requested by verifyStoragePermissions when a gallery path must be resolved
     * without write access.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Spinner entries. Index 0 is the select_id prompt, which isFieldNotBlank refuses as a choice,
     * and the names are matched case-insensitively against the server's gov_id_name.
     */
    lateinit var docList: ArrayList<String>
    protected lateinit var httpRestImp: HttpRestImpl
    protected lateinit var androidMPermissionManager: AndroidMPermissionManager
    /**
     * Sets up the HTTP helper and permission manager here rather than in onCreateView, because
     * inIt sends a request straight away and both must exist before the view is built.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The context and activity both come from the fragment's activity, not from the context
        // argument.
        myContext = activity
        myActivity = activity
        httpRestImp = HttpRestImpl(myContext, this)
        androidMPermissionManager = AndroidMPermissionManager(getActivity())
    }

    /**
     * Builds docList before calling inIt, since inIt hands the list straight to the spinner
     * adapter.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.my_profile_fragment, container, false)
        docList = ArrayList()
        // The prompt at position 0 stays selected until the user or the server reply picks a real
        // document type.
        docList.add(getString(R.string.select_id))
        docList.add("Aadhar Card")
        docList.add("Driving License")
        docList.add("Voter Id Card")
        docList.add("Ration Card")
        inIt(view)
        return view
    }

    /**
     * Binds every view, makes the phone and registration fields read-only, wires the listeners and
     * starts loading. The fields are filled from two sources: setAllFieldsData fills from
     * preferences, and the /get_user_by_id/ reply, handled in onSuccess, fills the bank, PAN, ID
     * and image fields.
     */
    fun inIt(view: View) {
        document_spinner = view.findViewById<Spinner>(R.id.document_spinner)
        // The adapter is built from the same docList the listener indexes into, so spinner
        // positions and list indexes match.
        var adapter: NewSpinnerAdapter = NewSpinnerAdapter(myActivity!!, docList)
        document_spinner.adapter = adapter
        document_spinner.setSelection(0)
        up_doc_txv = view.findViewById<TextView>(R.id.up_doc_txv)
        provider_opt_ly = view.findViewById<LinearLayout>(R.id.provider_opt_ly)
        doc_id_imgview = view.findViewById<ImageView>(R.id.doc_id_imgview)
        doc_backid_imgview = view.findViewById<ImageView>(R.id.doc_backid_imgview)
        up_back_doc_txv = view.findViewById<TextView>(R.id.up_back_doc_txv)
        up_pc_txv = view.findViewById<TextView>(R.id.up_pc_txv)
        pancard_imgview = view.findViewById<ImageView>(R.id.pancard_imgview)
        idnum_edt = view.findViewById<EditText>(R.id.idnum_edt)
        bn_edt = view.findViewById<EditText>(R.id.bn_edt)
        acc_num_edt = view.findViewById<EditText>(R.id.acc_num_edt)
        regid_edt = view.findViewById<EditText>(R.id.regid_edt)
        re_acc_num_edt = view.findViewById<EditText>(R.id.re_acc_num_edt)
        ifsc_edt = view.findViewById<EditText>(R.id.ifsc_edt)
        pan_num_edt = view.findViewById<EditText>(R.id.pan_num_edt)
        u_pro_img = view.findViewById<CircleImageView>(R.id.u_pro_img)
        u_fname_edt = view.findViewById<EditText>(R.id.u_fname_edt)
        u_lname_edt = view.findViewById<EditText>(R.id.u_lname_edt)
        u_email_edt = view.findViewById<EditText>(R.id.u_email_edt)
        phone_edt = view.findViewById<EditText>(R.id.phone_edt)
        progress_bar = view.findViewById<ProgressBar>(R.id.progress_bar)
        update_profile_btn = view.findViewById<Button>(R.id.update_profile_btn)
        // The phone number shown comes only from preferences; TYPE_NULL below stops the soft
        // keyboard from editing it.
        phone_edt.setText(MySharedPrefrences.getUserPhone("PhoneKey", ""))
        phone_edt.setInputType(InputType.TYPE_NULL)
        regid_edt.setInputType(InputType.TYPE_NULL)
        // Only a stored user type of 3 shows provider_opt_ly. The default of 2 applies when no
        // type has been saved.
        if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
            provider_opt_ly.visibility = View.VISIBLE
        } else {
            provider_opt_ly.visibility = View.GONE
        }
        // Keeps selectedDoc in step with the spinner. This includes the prompt at position 0,
        // which validation then refuses.
        document_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedDoc = docList.get(position)
            }

        }
        // Requests the full user record. The bank, PAN, ID and server image fields are filled only
        // from this reply.
        var parm: HashMap<String, String> = HashMap()
        parm.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
        httpRestImp.makeStringHttpPostRequest("/get_user_by_id/", parm, "/get_user_by_id/", false)
        // The guard is true only when camera, write and read permissions are all ungranted. In
        // that case it asks for all three and returns without a dialog; if any one of them is
        // granted, the dialog opens directly.
        up_doc_txv.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )
                return@setOnClickListener
            }
            // Marks the ID front slot, so onActivityResult stores the image in
            // selectedIdDocImageData and uploads it with document type 1.
            IsDocumentClick = true
            IsPC_Upl_Click = false
            IsProfileUplClick = false
            IsIdBackSideClick = false
            showImageDialog()
        }
        // Same permission guard as above; a granted tap routes the image to the ID back slot,
        // which is uploaded with document type 2.
        up_back_doc_txv.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )
                return@setOnClickListener
            }
            IsPC_Upl_Click = false
            IsDocumentClick = false
            IsProfileUplClick = false
            IsIdBackSideClick = true
            showImageDialog()
        }
        // Same permission guard; a granted tap routes the image to the PAN card slot, which is
        // uploaded with document type 3.
        up_pc_txv.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )
                return@setOnClickListener
            }
            IsPC_Upl_Click = true
            IsDocumentClick = false
            IsProfileUplClick = false
            IsIdBackSideClick = false
            showImageDialog()
        }

        // Same permission guard for the profile picture. Its flag only documents intent, because
        // onActivityResult uses the profile slot whenever none of the other three flags is set.
        u_pro_img.setOnClickListener({ v ->
            Log.e(TAG, "u_pro_img_onclick")
            if (ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    myActivity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                androidMPermissionManager.requestPermissions(
                    arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_DEVICE_PERMISSION
                )
                return@setOnClickListener
            }
            IsPC_Upl_Click = false
            IsDocumentClick = false
            IsProfileUplClick = true
            IsIdBackSideClick = false
            showImageDialog()
        })

        // Checks run in this order: blanks and required images, then email format, then phone
        // length. The phone needs at least 10 characters after trimming, so a 9-digit entry shows
        // invalid_mobile_number.
        update_profile_btn.setOnClickListener({ v ->
            if (isFieldNotBlank()) {
                if (!isValidEmail(u_email_edt.text.toString().trim())) {
                    Toast.makeText(
                        activity,
                        getString(R.string.invalid_email_id), Toast.LENGTH_SHORT
                    ).show()
                } else if (phone_edt.text.toString().trim().length < 10) {
                    Toast.makeText(
                        activity,
                        getString(R.string.invalid_mobile_number), Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    // The keyboard is hidden only after every check has passed and just before the
                    // request is sent.
                    Utils.hideSoftKeyboard(myActivity!!)
                    // A stored type of 2 (also the default) goes to the plain profile update; any
                    // other type goes to the provider update with the bank and ID fields.
                    if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 2) {
                        updateUserProfile()
                    } else {
                        updateProviderProfile()
                    }

                }
            }
        })

        setAllFieldsData()
    }

    /**
     * Posts the basic fields to /update_profile/. full_name is the first and last name joined by
     * one space, so "ab" and "cd" become "ab cd".
     */
    fun updateUserProfile() {
        val parm: HashMap<String, String> = HashMap()
        parm.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
        parm.put(
            "full_name", u_fname_edt.text.toString().trim() + " " +
                    u_lname_edt.text.toString().trim()
        )
        parm.put("email", u_email_edt.text.toString().trim())
        parm.put("mobile", phone_edt.text.toString().trim())
        // A picture picked in this session turns the update into a multipart request carrying its
        // document_url; otherwise only text fields are posted. Both forms use the same tag, so
        // onSuccess handles them alike.
        if (selectedImageData != null && selectedImageData!!.document_url != null) {
            Log.w(TAG, "document_url: " + selectedImageData!!.document_url)
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                "/update_profile/",
                parm,
                selectedImageData!!.document_url,
                "/update_profile/", true
            )
        } else {
            httpRestImp.makeStringHttpPostRequest(
                "/update_profile/", parm,
                "/update_profile/", false
            )
        }
    }

    /**
     * Posts the basic fields plus the ID, bank and PAN fields to
     * Constants.API_Provider_Profile_Update. The image checks below run from the most images
     * picked to the fewest, and each returns, so exactly one request is sent. The order is all
     * three, ID+PAN, ID+profile, profile+PAN, then each single image, then none.
     */
    fun updateProviderProfile() {
        val parm: HashMap<String, String> = HashMap()
        parm.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
        parm.put(
            "full_name", u_fname_edt.text.toString().trim() + " " +
                    u_lname_edt.text.toString().trim()
        )
        parm.put("email", u_email_edt.text.toString().trim())
        parm.put("mobile", phone_edt.text.toString().trim())
        // selectedDoc is the spinner's display text, for example "Driving License", and it is sent
        // as-is.
        parm.put("gov_id_name", selectedDoc)
        parm.put("gov_id_no", idnum_edt.text.toString().trim())
        parm.put("account_no", acc_num_edt.text.toString().trim())
        parm.put("bank_name", bn_edt.text.toString().trim())
        parm.put("ifsc_code", ifsc_edt.text.toString().trim())
        parm.put("pan_number", pan_num_edt.text.toString())

        // All three images were picked this session; they are passed as profile, ID front and PAN,
        // in that order.
        if (selectedIdDocImageData != null && selectedIdDocImageData!!.document_url != null && selectedImageData != null &&
            selectedImageData!!.document_url != null && selectedPCImageData != null && selectedPCImageData!!.document_url != null
        ) {
            Log.w(TAG, "document_url: " + selectedImageData!!.document_url)
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedImageData!!.document_url, selectedIdDocImageData!!.document_url,
                selectedPCImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true
            )
            return
        }
        // The trailing booleans (false, false here; true, false and false, true in the next two
        // branches) are all that tell makeHttpProfileMultipartRequest which pair it was given.
        // Keep each set of booleans with its branch.
        if (selectedIdDocImageData != null && selectedIdDocImageData!!.document_url != null && selectedPCImageData != null &&
            selectedPCImageData!!.document_url != null
        ) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedIdDocImageData!!.document_url,
                selectedPCImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, false,
                false
            )
            return
        }
        // ID front and profile picture, with no PAN image; the ID file is passed first.
        if (selectedIdDocImageData != null && selectedIdDocImageData!!.document_url != null && selectedImageData != null &&
            selectedImageData!!.document_url != null
        ) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedIdDocImageData!!.document_url,
                selectedImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, true, false
            )
            return
        }
        // Profile picture and PAN, with no ID image; the PAN file is passed first.
        if (selectedImageData != null && selectedImageData!!.document_url != null && selectedPCImageData != null &&
            selectedPCImageData!!.document_url != null
        ) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedPCImageData!!.document_url,
                selectedImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, false, true
            )
            return
        }
        // The single-image cases name the form field explicitly: profile_image, pan_card_image or
        // gov_id_image.
        if (selectedImageData != null && selectedImageData!!.document_url != null) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, "profile_image"
            )
            return
        }
        if (selectedPCImageData != null && selectedPCImageData!!.document_url != null) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedPCImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, "pan_card_image"
            )
            return
        }
        if (selectedIdDocImageData != null && selectedIdDocImageData!!.document_url != null) {
            httpRestImp.makeHttpProfileMultipartRequest(
                Request.Method.POST,
                Constants.API_Provider_Profile_Update,
                parm,
                selectedIdDocImageData!!.document_url,
                Constants.API_Provider_Profile_Update, true, "gov_id_image"
            )
            return
        }

        // No image was picked this session, so only the text fields are posted, under the same tag
        // as the multipart forms.
        httpRestImp.makeStringHttpPostRequest(
            Constants.API_Provider_Profile_Update, parm,
            Constants.API_Provider_Profile_Update, false
        )


    }


    /**
     * Fills the basic fields from cached preferences. It does so only when getUserLastName, called
     * with the "PhoneKey" key, returns a non-empty string; otherwise every field keeps its layout
     * default.
     */
    private fun setAllFieldsData() {
        if (MySharedPrefrences.getUserLastName("PhoneKey", "").length != 0) {
            u_fname_edt.setText(
                MySharedPrefrences
                    .getUserFirstName("Key_UserName", "")
            )
            u_lname_edt.setText(
                MySharedPrefrences
                    .getUserLastName("Key_UserLastName", "")
            )
            u_email_edt.setText(
                MySharedPrefrences
                    .getUserEmail("Key_UserEmail", "")
            )
            phone_edt.setText(
                MySharedPrefrences
                    .getUserPhone("PhoneKey", "")
            )
            // The user_profile drawable is the placeholder while loading and the fallback if Glide
            // fails.
            val requestOptions = RequestOptions()
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
            requestOptions.placeholder(R.drawable.user_profile)
            requestOptions.error(R.drawable.user_profile)
            // An empty cached image URL skips the Glide load, so the view keeps its layout image.
            if (MySharedPrefrences.getUserImageUrl(
                    "Key_UserImage",
                    ""
                ).length != 0
            ) {
                Glide.with(myContext!!)
                    .load(
                        MySharedPrefrences
                            .getUserImageUrl("Key_UserImage", "")
                    )
                    .apply(requestOptions)
                    .into(u_pro_img)
            }
        }
    }

    /**
     * Matches the whole string against Android's EMAIL_ADDRESS pattern. The caller trims first, so
     * surrounding spaces do not fail it.
     */
    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()

    }

    /**
     * Stops at the first failing check and either marks that field with an error or shows a toast,
     * so only one problem is reported per tap. The common fields and the profile picture are
     * checked first; the bank, PAN and ID checks apply only to stored user type 3.
     */
    fun isFieldNotBlank(): Boolean {
        if (u_fname_edt.text.toString().trim().length == 0) {
            u_fname_edt.error = getString(R.string.blank_message)
            return false
        } else if (u_lname_edt.text.toString().trim().length == 0) {
            u_lname_edt.error = getString(R.string.blank_message)
            return false
        } else if (u_email_edt.text.toString().trim().length == 0) {
            u_email_edt.error = getString(R.string.blank_message)
            return false
        } else if (phone_edt.text.toString().trim().length == 0) {
            phone_edt.error = getString(R.string.blank_message)
            return false
        } else if (MySharedPrefrences.getUserImageUrl("Key_UserImage", "").length == 0 &&
            selectedImageData == null
        ) {
            // A profile picture counts as present if a URL is already saved in preferences or a
            // picture was picked in this session.
            Toast.makeText(
                activity,
                getString(R.string.please_upload_profile_image),
                Toast.LENGTH_SHORT
            ).show()
            return false
        } else if (MySharedPrefrences.getUserType("UserTypeKey", 2) == 3) {
            // Provider-only checks follow; they are reached only when the stored user type is 3.
            if (bn_edt.text.toString().trim().length == 0) {
                bn_edt.error = getString(R.string.blank_message)
                return false
            } else if (acc_num_edt.text.toString().trim().length == 0) {
                acc_num_edt.error = getString(R.string.blank_message)
                return false
            } else if (re_acc_num_edt.visibility == View.VISIBLE && re_acc_num_edt.text.toString()
                    .trim().length == 0
            ) {
                // The confirm-account field is required only while it is visible; onSuccess hides
                // it when the server already holds an account number.
                re_acc_num_edt.error = getString(R.string.blank_message)
                return false
            }else if (ifsc_edt.text.toString().trim().length == 0) {
                ifsc_edt.error = getString(R.string.blank_message)
                return false
            } else if (pan_num_edt.text.toString().trim().length == 0) {
                pan_num_edt.error = getString(R.string.blank_message)
                return false
            }else if (selectedDoc.length == 0 || selectedDoc == getContext()!!.getString(R.string.select_id)) {
                Toast.makeText(
                    activity, getString(R.string.Please_select_Id),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            } else if (idnum_edt.text.toString().trim().length == 0) {
                idnum_edt.error = getString(R.string.blank_message)
                return false
            }else if (doc_id_imgview.visibility == View.GONE && selectedIdDocImageData == null) {
                Toast.makeText(
                    activity,
                    getString(R.string.please_upload_id),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }else if (selectedDoc.equals("Aadhar Card", ignoreCase = true) &&
                doc_backid_imgview.visibility == View.GONE
            ) {
                Toast.makeText(
                    activity,
                    getString(R.string.please_upload_id_back_image),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }else if (pancard_imgview.visibility == View.GONE && selectedPCImageData == null) {
                Toast.makeText(
                    activity,
                    getString(R.string.please_upload_pancard_image), Toast.LENGTH_SHORT
                ).show()
                return false
            }else if (MySharedPrefrences.getUserImageUrl("Key_UserImage", "")
                    .length == 0 && selectedImageData == null
            ) {
                Toast.makeText(
                    activity, getString(R.string.please_upload_profile_image),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            } else if (re_acc_num_edt.visibility == View.VISIBLE &&
                !acc_num_edt.text.toString().trim().equals(
                    re_acc_num_edt.text.toString().trim(),
                    ignoreCase = true
                )
            ) {
                Toast.makeText(
                    activity,
                    getString(R.string.account_number_missmatch),
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }else if (!Utils.isValidPanNumber(pan_num_edt.text.toString())) {
                Toast.makeText(
                    activity,
                    getString(R.string.invalid_pan_number), Toast.LENGTH_SHORT
                ).show()
                return false
            } else {
                return true
            }

        } else
            return true
    }

    /**
     * Offers the camera on the positive button and the gallery on the negative button. The slot
     * flags set before this call decide where either result is stored.
     */
    fun showImageDialog() {
        var alertDialog = AlertDialog.Builder(myContext)
        alertDialog.setTitle(R.string.choose_from_title)
            .setCancelable(true)
            .setPositiveButton(R.string.capture_camera) { di, i ->
                val root: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString() + "/picFolder/"
                // Photos go in picFolder under the public Pictures directory; mkdir creates only
                // that last folder level.
                val myDir = File(root)
                if (!myDir.exists()) {
                    myDir.mkdir()
                }

                // listFiles returns null when the folder cannot be read, for example if mkdir
                // failed, and numbering then starts at 1.
                var listFile = myDir.listFiles()
                var id = 1

                if (listFile == null) {
                    id = 1
                } else id = listFile!!.size + 1
                while (File(root + id + ".jpg").exists()) id++

                // Files are numbered by how many already exist in the folder. With 4 files
                // present, the new photo becomes "5.jpg", or the next number not yet taken.
                val fname = root + id + ".jpg"
                val file = File(fname)
                // An IOException while creating the empty file is swallowed, and the capture still
                // goes ahead with a URI pointing at this path.
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                }

                // The authority string must match a FileProvider declared for the app; the camera
                // app writes the full-size photo through this content URI.
                var uri = FileProvider.getUriForFile(
                    myContext!!,
                    "cws.infotech.parkingkro.GenericFileProvider",
                    file
                )
                // The path is saved before launching, because with EXTRA_OUTPUT set the camera's
                // result intent need not carry the image. onActivityResult decodes from this path
                // instead.
                mRealProfilePicPath = file.absolutePath

                try {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // When no app can handle the capture intent, nothing is launched and no
                    // message is shown.
                    if (intent.resolveActivity(myActivity!!.packageManager) != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        // Lets the camera app read and write the content URI it was given.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
                    }
                } catch (e: ActivityNotFoundException) {
                }
            }
            .setNegativeButton(R.string.choose_from_gallery) { di, i ->
                val intentGal = Intent()
                intentGal.type = "image/*"
                intentGal.action = Intent.ACTION_GET_CONTENT

                try {
                    // Opens the gallery with ACTION_PICK over external images; the result returns
                    // with REQUEST_CODE.
                    val i = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    startActivityForResult(i, REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                }
            }

        var dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Only the first entry of grantResults is checked. Nothing reopens the dialog after a grant,
     * so the user must tap the image control again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e(TAG, "onRequestPermissionsResult $requestCode")
        if (requestCode == READ_DEVICE_PERMISSION) {
            if (grantResults.size <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(myActivity!!, "Permission denied.", Toast.LENGTH_SHORT).show()
            }
            return
        }
    }

    /**
     * Handles both the gallery result (REQUEST_CODE) and the camera result
     * (REQUEST_IMAGE_CAPTURE). Each reads the slot flags in the order ID front, PAN, ID back, and
     * falls back to the profile slot; the branch stores a SelectedImage, shows the bitmap and
     * uploads it with document type 1, 3, 2 or 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped, so the slot keeps whatever image it had before.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The gallery URI is turned into a file path first, because
                // Utils.getBitmapFromImagePath decodes from a path, not a URI.
                val contentURI: Uri? = data!!.data
                Log.e(TAG, "onActivityResult: " + contentURI)
                mRealProfilePicPath = getRealPathFromURI(contentURI)
                // A null bitmap leaves every slot and view unchanged for a gallery pick.
                var bitmap = Utils.getBitmapFromImagePath(myContext!!, mRealProfilePicPath)
                if (bitmap != null) {
                    // The profile slot is the final else, so a result arriving with no flag set
                    // goes to the profile picture.
                    if (IsDocumentClick) {
                        selectedIdDocImageData = SelectedImage("id_image", bitmap)
                        doc_id_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedIdDocImageData!!, 1)
                        doc_id_imgview.visibility = View.VISIBLE
                    } else if (IsPC_Upl_Click) {
                        selectedPCImageData = SelectedImage("pc_image", bitmap)
                        pancard_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedPCImageData!!, 3)
                        pancard_imgview.visibility = View.VISIBLE
                    } else if (IsIdBackSideClick) {
                        selectedBackIdImageData = SelectedImage("id_back_image", bitmap)
                        doc_backid_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedBackIdImageData!!, 2)
                        doc_backid_imgview.visibility = View.VISIBLE
                    } else {
                        selectedImageData = SelectedImage("user_image", bitmap)
                        uploadVendorDocumentsImages(selectedImageData!!, 0)
                        u_pro_img.setImageBitmap(bitmap)

                    }
                }

            }
            else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                Uri.fromFile(File(mRealProfilePicPath))
                // The camera wrote straight to mRealProfilePicPath, so the photo is decoded from
                // that path, not from the result intent.
                var bitmap = Utils.getBitmapFromImagePath(myContext!!, mRealProfilePicPath)
                if (bitmap != null) {
                    if (IsDocumentClick) {
                        selectedIdDocImageData = SelectedImage("id_image", bitmap)
                        doc_id_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedIdDocImageData!!, 1)
                        doc_id_imgview.visibility = View.VISIBLE
                    } else if (IsPC_Upl_Click) {
                        selectedPCImageData = SelectedImage("pc_image", bitmap)
                        pancard_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedPCImageData!!, 3)
                        pancard_imgview.visibility = View.VISIBLE
                    } else if (IsIdBackSideClick) {
                        selectedBackIdImageData = SelectedImage("id_back_image", bitmap)
                        doc_backid_imgview.setImageBitmap(bitmap)
                        uploadVendorDocumentsImages(selectedBackIdImageData!!, 2)
                        doc_backid_imgview.visibility = View.VISIBLE
                    } else {
                        selectedImageData = SelectedImage("user_image", bitmap)
                        uploadVendorDocumentsImages(selectedImageData!!, 0)
                        u_pro_img.setImageBitmap(bitmap)
                    }
                } else {
                    // When Utils cannot decode the photo, setPic decodes it scaled to the view and
                    // fills the matching selected...ImageData. That is why setPic must run before
                    // the upload, which reads the slot with !!.
                    if (IsDocumentClick) {
                        setPic(doc_id_imgview, mRealProfilePicPath)
                        uploadVendorDocumentsImages(selectedIdDocImageData!!, 1)
                        doc_id_imgview.visibility = View.VISIBLE
                    } else if (IsPC_Upl_Click) {
                        setPic(pancard_imgview, mRealProfilePicPath)
                        uploadVendorDocumentsImages(selectedPCImageData!!, 3)
                        pancard_imgview.visibility = View.VISIBLE
                    } else if (IsIdBackSideClick) {
                        setPic(doc_backid_imgview, mRealProfilePicPath)
                        uploadVendorDocumentsImages(selectedBackIdImageData!!, 2)
                        doc_backid_imgview.visibility = View.VISIBLE
                    } else {
                        setPic(u_pro_img, mRealProfilePicPath)
                        uploadVendorDocumentsImages(selectedImageData!!, 0)
                    }
                }

            }
        }
    }

    /**
     * Chooses a path resolver by SDK level: below 11, from 11 to 18, and 19 and up. From 19 up,
     * resolution goes through verifyStoragePermissions, which gives an empty string while write
     * access is missing.
     */
    private fun getRealPathFromURI(contentURI: Uri?): String {
        var realPath: String
        // SDK < API11
        if (Build.VERSION.SDK_INT < 11)
            realPath = RealPathUtil.getRealPathFromURI_BelowAPI11(myContext, contentURI)

            // SDK >= 11 && SDK < 19
        else if (Build.VERSION.SDK_INT < 19)
            realPath = RealPathUtil.getRealPathFromURI_API11to18(myContext, contentURI)

            // SDK >= 19 (Android 4.4)
        else {
            realPath = verifyStoragePermissions(myActivity!!, contentURI!!)
        }
        return realPath
    }

    /**
     * Returns a resolved path only when write storage permission is already held. Without it, the
     * method starts a permission request and returns an empty string; a null from
     * getBroseImagePath also becomes an empty string.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun verifyStoragePermissions(activity: Activity, contentURI: Uri): String {
        // Check if we have write permission
        var realPath = ""
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        } else {
            realPath = RealPathUtil.getBroseImagePath(activity, contentURI) ?: ""
        }
        return realPath
    }


    /**
     * Decodes in two passes: first bounds only, to read the photo's size, then the pixels with
     * inSampleSize. For example, a 4000x3000 photo in a 200x200 view gives min(20, 15) = 15, and
     * BitmapFactory rounds that down to a power of two, 8. This overload divides by the view's
     * width and height, so the view must already have a non-zero size.
     */
    fun setPic(mCircularImageView: CircleImageView, mRealProfilePicPath: String?) {
            // Get the dimensions of the ImageView

            val targetW = mCircularImageView.getWidth()
            val targetH = mCircularImageView.getHeight()

            /* Get the dimensions of the bitmap */
            var bmOptions = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no bitmap.
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)

            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            /* Determine how much to scale down the image */
            val scaleFactor = Math.min(photoW / targetW, photoH / targetH)

            /* Decode the image file into a Bitmap sized to fill the view */
            bmOptions.inJustDecodeBounds = false
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true

            var bitmap = BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
        // This overload stores its result only in the profile slot, whatever flag is set.
        selectedImageData = SelectedImage("user_image", bitmap)
        mCircularImageView.setImageBitmap(bitmap)


    }



    /**
     * Same two-pass decode as the CircleImageView overload, but the bitmap is stored in the
     * document slot chosen by the flags.
     */
    fun setPic(mCircularImageView: ImageView, mRealProfilePicPath: String?) {
            // Get the dimensions of the ImageView

            val targetW = mCircularImageView.getWidth()
            val targetH = mCircularImageView.getHeight()

            /* Get the dimensions of the bitmap */
            var bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)

            val photoW = bmOptions.outWidth
            val photoH = bmOptions.outHeight

            /* Determine how much to scale down the image; a hidden view (no size yet) takes it whole */
            val scaleFactor = if (targetW > 0 && targetH > 0) Math.min(photoW / targetW, photoH / targetH) else 1

            /* Decode the image file into a Bitmap sized to fill the view */
            bmOptions.inJustDecodeBounds = false
            bmOptions.inSampleSize = scaleFactor
            bmOptions.inPurgeable = true

            var bitmap = BitmapFactory.decodeFile(mRealProfilePicPath, bmOptions)
            // The flags are tested here in the order PAN, back, front, unlike onActivityResult;
            // with exactly one flag set the outcome is the same. With none set, no slot is filled
            // and only the view is updated.
            if (IsPC_Upl_Click) {
                selectedPCImageData = SelectedImage("pc_image", bitmap)
            } else if (IsIdBackSideClick) {
                selectedBackIdImageData = SelectedImage("id_back_image", bitmap)
            } else if (IsDocumentClick) {
                selectedIdDocImageData = SelectedImage("id_image", bitmap)

            }

            mCircularImageView.setImageBitmap(bitmap)

    }

    /**
     * One progress bar serves every request, and the tag is ignored, so overlapping requests share
     * one indicator.
     */
    override fun showProgress(isProgress: Boolean, tag: String?) {
        if (isProgress) {
            progress_bar.visibility = View.VISIBLE

        } else {
            progress_bar.visibility = View.GONE
        }

    }

    /**
     * Shows the helper's message for any failed request; no field, flag or selected image is
     * reset.
     */
    override fun <T : Any?> onError(error: VolleyError?, message: String?, tag: String?) {
        Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show()

    }

    /**
     * Dispatches on the tag passed with each request. Each branch parses only a non-empty body and
     * acts only when the Utils.Status field equals Utils.SUCCESS, ignoring case. A body that is
     * not a JSON object makes the JSONObject constructor throw.
     */
    override fun <T : Any?> onSuccess(response: T, tag: String?) {
        val result: String = response.toString()


        if (tag == "/update_profile/" || tag == Constants.API_Provider_Profile_Update) {
            if (result.length != 0) {
                var anoucesMainObj = JSONObject(result)
                if (anoucesMainObj.optString(Utils.Status).equals(Utils.SUCCESS, ignoreCase = true)
                ) {
                    // The edited values are copied into preferences only after the server accepts
                    // them, so a rejected update keeps the old cached profile.
                    MySharedPrefrences.setUserEmail(
                        "Key_UserEmail",
                        u_email_edt.text.toString().trim())
                    MySharedPrefrences.setUserFirstName(
                        "Key_UserName",
                        u_fname_edt.text.toString().trim())
                    MySharedPrefrences.setUserLastName(
                        "Key_UserLastName",
                        u_lname_edt.text.toString().trim())
                    // The cached image URL is replaced only when the reply carries a non-empty
                    // img_path.
                    if (anoucesMainObj.optString("img_path")
                            .length != 0
                    ) MySharedPrefrences.setUserImageUrl(
                        "Key_UserImage",
                        anoucesMainObj.optString("img_path")
                    )
                    MySharedPrefrences.setUserPhone(
                        "PhoneKey",
                        phone_edt.text.toString().trim())


                    MySharedPrefrences.setGov_id_name(
                        "gov_id_name", selectedDoc
                    )
                    Toast.makeText(myContext, "Update Successfully", Toast.LENGTH_SHORT).show()
                    // Lets MainActivity refresh its header from the newly saved preferences.
                    if (myActivity is MainActivity) {
                        (myActivity as MainActivity).setHeaderContent()
                    }
                }
            }
        } else if (tag == "/get_user_by_id/") {
            if (result.length != 0) {
                var anoucesMainObj = JSONObject(result)
                if (anoucesMainObj.optString(Utils.Status).equals(Utils.SUCCESS, ignoreCase = true)
                ) {
                    // Only the first element of user_data is read; an empty or missing array
                    // leaves the form as it was.
                    var jsonArray: JSONArray? = anoucesMainObj.optJSONArray("user_data")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        var anoucesObj = jsonArray.optJSONObject(0)
                        if (anoucesObj.optString("bank_name")
                                .length != 0
                        ) bn_edt.setText(
                            anoucesObj.optString("bank_name")
                        )
                        if (anoucesObj.optString("pan_number")
                                .length != 0
                        ) pan_num_edt.setText(
                            anoucesObj.optString("pan_number")
                        )
                        // The number is shown with a "Reg. No. " prefix in the read-only field.
                        if (anoucesObj.optString("registration_no")
                                .length != 0
                        ) regid_edt.setText("Reg. No. " + anoucesObj.optString("registration_no"))
                        // When the server already holds an account number, the confirm field is
                        // hidden and skipped by validation. Otherwise it is shown and must match.
                        if (anoucesObj.optString("account_no")
                                .length != 0
                        ) {
                            acc_num_edt.setText(
                                anoucesObj.optString("account_no")
                            )
                            re_acc_num_edt.visibility = View.GONE
                        } else {
                            re_acc_num_edt.visibility = View.VISIBLE
                        }
                        if (anoucesObj.optString("ifsc_code").length != 0) ifsc_edt.setText(
                            anoucesObj.optString("ifsc_code")
                        )
                        if (anoucesObj.optString("gov_id_name")
                                .length != 0
                        ) {
                            MySharedPrefrences.setGov_id_name(
                                "gov_id_name", anoucesObj.optString("gov_id_name")
                            )
                            // Looks for the docList entry that matches gov_id_name ignoring case;
                            // for example, "driving license" gives index 2. With no match the
                            // index stays 0 and the spinner returns to the prompt.
                            var index = 0
                            var last = docList.size - 1
                            if (last >= 0) {
                                for (count in 0..last) {
                                    if (docList.get(count)
                                            .equals(
                                                anoucesObj.optString("gov_id_name"),
                                                true
                                            )
                                    ) {
                                        index = count
                                        selectedDoc = docList.get(count)
                                        break
                                    }
                                }
                            }
                            document_spinner.setSelection(index)
                        }
                        if (anoucesObj.optString("gov_id_no")
                                .length != 0
                        ) {
                            idnum_edt.setText(
                                anoucesObj.optString("gov_id_no")
                            )
                        }
                        // setServerImage also makes the view visible, which is what the image
                        // checks in isFieldNotBlank look for.
                        if (anoucesObj.optString("gov_id_image")
                                .length != 0
                        ) setServerImage(anoucesObj.optString("gov_id_image"), doc_id_imgview)
                        if (anoucesObj.optString("gov_id_back_image")
                                .length != 0
                        ) setServerImage(
                            anoucesObj.optString("gov_id_back_image"),
                            doc_backid_imgview
                        )
                        // setUserCircularImage ignores an empty or "null" path; otherwise it also
                        // saves the URL to preferences and refreshes the header.
                        setUserCircularImage(anoucesObj.optString("img_path"), u_pro_img)
                        // optInt returns 0 when account_verify_status is missing or not a number.
                        MySharedPrefrences.setActive_status(
                            "active_sts",
                            anoucesObj.optInt("account_verify_status")
                        )
                        if (anoucesObj.optString("pan_card_image")
                                .length != 0 && !anoucesObj.optString("pan_card_image").equals(null)
                        ) {
                            setServerImage(
                                anoucesObj.optString("pan_card_image"), pancard_imgview
                            )
                        }


                    }
                }
            }
        } else if (tag == "/send_vendor_documents/") {
            // The reply shows which slot was stored through the key it carries. Keys are tested in
            // the order gov, back, pan, profile, and only the first one present is displayed.
            if (result.length != 0) {
                var anoucesMainObj = JSONObject(result)
                if (anoucesMainObj.optString(Utils.Status).equals(Utils.SUCCESS, ignoreCase = true)
                ) {
                    if (anoucesMainObj.has("gov_img_path")) {
                        setServerImage(
                            anoucesMainObj.optString("gov_img_path"), doc_id_imgview
                        )
                    } else if (anoucesMainObj.has(
                            "gov_back_img_path"
                        )
                    ) {
                        setServerImage(
                            anoucesMainObj.optString("gov_back_img_path"),
                            doc_backid_imgview
                        )
                    } else if (anoucesMainObj.has("pan_img_path")) {
                        setServerImage(
                            anoucesMainObj.optString("pan_img_path"), pancard_imgview
                        )
                    } else if (anoucesMainObj.has("img_path")) {
                        setUserCircularImage(anoucesMainObj.optString("img_path"), u_pro_img)
                    }
                }
            }
        }

    }

    /**
     * Uploads one image as the multipart field "image", along with the stored user type, the user
     * id and a document_type code. onActivityResult passes 0 for the profile picture, 1 for the ID
     * front, 2 for the ID back and 3 for the PAN card. The reply is handled by the
     * /send_vendor_documents/ branch of onSuccess.
     */
    fun uploadVendorDocumentsImages(
        selectedImage: SelectedImage,
        documentType: Int
    ) {
        val parm: HashMap<String, String> = HashMap()
        parm.put(
            "user_type",
            "" + MySharedPrefrences.getUserType("UserTypeKey", 2)
        )
        parm.put("user_id", MySharedPrefrences.getUserId("Key_User_Id", ""))
        // The code is sent as text, so document type 3 becomes "3".
        parm.put("document_type", "" + documentType)
        httpRestImp.makeHttpProfileMultipartRequest(
            Request.Method.POST, "/send_vendor_documents/",
            parm, selectedImage.document_url, "/send_vendor_documents/", true, "image"
        )
    }

    /**
     * Skips empty URLs and the literal text "null", which org.json's optString gives for a JSON
     * null value. The image is loaded through Utils.loadVolleyImage, and the view is made visible
     * at once.
     */
    fun setServerImage(url: String, imageView: ImageView) {
        if (!(url.length == 0 || url.equals("null", ignoreCase = true))) {
            val requestOptions = RequestOptions()
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
            requestOptions.placeholder(R.color.home_bg)
            requestOptions.error(R.color.home_bg)
            Utils.loadVolleyImage(url, imageView, myActivity!!)
            imageView.visibility = View.VISIBLE
            Log.e(TAG, "setServerImage: $url")
        }
    }

    /**
     * For a usable URL, asks MainActivity to refresh its header, saves the URL under
     * Key_UserImage, then loads it into the circular view with Glide. Empty and "null" URLs change
     * nothing.
     */
    fun setUserCircularImage(url: String, imageView: CircleImageView) {
        if (!(url.length == 0 || url.equals("null", ignoreCase = true))) {
            if (myActivity is MainActivity) {
                (myActivity as MainActivity).setHeaderContent()
            }
            MySharedPrefrences.setUserImageUrl("Key_UserImage", url)
            val requestOptions = RequestOptions()
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
            requestOptions.placeholder(R.color.home_bg)
            requestOptions.error(R.color.home_bg)
            Glide.with(myContext!!).load(url).apply(requestOptions).into(imageView)
        }
    }


}
