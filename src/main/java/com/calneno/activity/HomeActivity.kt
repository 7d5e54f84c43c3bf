/*
 * Runs the signed-in home screen. It has a toolbar with cart, notification, complaint and download
 * actions, a navigation drawer whose header rows either swap fragments into one frame or open
 * other activities, and a payment chooser dialog. onCreate can route an incoming extras bundle to
 * a category, product or notifications screen, then binds the view model, wires the drawer and
 * shows HomeFragment. Notification counts flow from the view model into preferences, and both
 * toolbar badges are redrawn from preferences whenever the menu exists. Fragments call the
 * setToolbar methods to choose which actions are visible and to register the complaint or
 * statement handlers that the toolbar actions forward to.
 */
package com.calneno.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.getNotificationCount
import com.braladex.extension.showToast
import com.google.android.material.navigation.NavigationView
import com.calneno.R
import com.calneno.activity.login.LoginActivity
import com.calneno.base.BaseActivity
import com.calneno.fragment.AboutUsFragment
import com.calneno.fragment.AccountBalanceFragment
import com.calneno.fragment.AccountStatementFragment
import com.calneno.fragment.ComplaintsFragment
import com.calneno.fragment.ContactUsFragment
import com.calneno.fragment.HomeFragment
import com.calneno.fragment.MyOrdersFragment
import com.calneno.fragment.ProductCategoryFragment1
import com.calneno.fragment.WebViewFragment
import com.calneno.model.CategoriesModel
import com.calneno.utils.NotificationCountDrawable
import com.calneno.utils.Screenshot
import com.calneno.viewmodel.NotificationsViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to true after a back press while HomeFragment is shown. A delayed task clears it one
     * second later, so only a second press inside that window finishes the activity.
     */
    var isBackPressed: Boolean = false
    /**
     * Stays null until onCreateOptionsMenu runs. Every badge and visibility method checks it, so
     * calls made before inflation change nothing on the toolbar.
     */
    var menu: Menu? = null
    lateinit var drawerHeader: View
    /**
     * Holds the last parsed count. It falls back to 0 when the response is null, too short or
     * fails to parse.
     */
    var notificationCount: Int = 0
    /**
     * Set by setToolbarTitleWithListener and kept until it is replaced. The complaint toolbar
     * action forwards to it and does nothing while it is null.
     */
    var onClickComplaint: ComplaintsFragment.OnClickComplaint? = null
    /**
     * Set by setStatementToolbarTitleWithListener. The download toolbar action forwards to it.
     */
    var onClickStatement: AccountStatementFragment.OnClickStatement? = null

    /**
     * attachViewModel must assign this before accessNotifications reads it, or the lateinit access
     * throws.
     */
    lateinit var notificationsViewModel: NotificationsViewModel

    /**
     * The launcher is registered in a property initializer, so it exists before the activity is
     * started, as the Activity Result API requires. A denial only shows a toast.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (!isGranted) {
                Toast.makeText(this, getString(R.string.notification_permission_required), Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        Log.e("oncreate", "called")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 on, this excludes the whole window and all its children from autofill.
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS;
        }

        // Order matters: attachViewModel must run before accessNotifications, which reads the
        // lateinit notificationsViewModel. Any deep-link screen started by getBundleDetails opens
        // on top of the HomeFragment shown below. A recreated Home keeps its restored screen and
        // does not open the deep link again.
        if (savedInstanceState == null) getBundleDetails()
        attachViewModel()
        initView()
        accessNotifications()
        if (savedInstanceState == null) showFragment(HomeFragment())

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission()
        }

    }

    /**
     * When the system says a rationale should be shown, the code neither requests the permission
     * nor explains anything, so nothing visible happens.
     */
    private fun checkNotificationPermission() {
        // Check if permission is already granted
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted, request it unless a rationale should be shown
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Directly request the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Routing priority is CategoryId first, then itemCode, then the notifications screen. For
     * example, extras with CategoryId "12" and itemCode "A1" open the category screen, and the
     * item code is ignored.
     */
    private fun getBundleDetails() {
        val b: Bundle? = intent.extras
        if (b != null) {
            try {
                // The default argument makes a missing or null entry come back as "", so the
                // isNotEmpty checks below never see null.
                val categoryID = b.getString("CategoryId", "")
                val dbid = b.getString("dbid", "")
                val itemCode = b.getString("itemCode", "")
                if (categoryID.isNotEmpty()) {
                    val categoriesModel = CategoriesModel(
                        categoryID,
                        categoryID,
                        dbid,
                        ""
                    )

                    val intent = Intent(this, ProductSubCategoryNewActivity::class.java)
                    intent.putExtra("category", categoriesModel)
                    // RESULT_OK is -1, and a negative request code means no result is delivered,
                    // so this behaves like startActivity.
                    startActivityForResult(intent, RESULT_OK, null)

                } else if (itemCode.isNotEmpty()) {
                    Log.e("data_received", "2")
                    val intent = Intent(this, ProductDetailsActivity::class.java)
                    intent.putExtra("itemCode", itemCode)
                    intent.putExtra("dbid", dbid)
                    startActivityForResult(intent, RESULT_OK, null)
                } else {
                    Log.e("data_received", "3")
                    val intent = Intent(this, NotificationsActivity::class.java)
                    intent.putExtra("docentry", b.getString("docentry", ""))
                    intent.putExtra("dbid", b.getString("dbid", ""))
                    intent.putExtra("templatename", b.getString("templatename", ""))
                    intent.putExtra("message", b.getString("message", ""))
                    intent.putExtra("refid", b.getString("refid", ""))
                    // Request code 203 makes onActivityResult redraw the notification badge when
                    // this screen returns RESULT_OK.
                    startActivityForResult(intent, 203)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("data_received", "Exception")
            }
        } else {
            Log.e("notification_received", "No")
        }
    }

    /**
     * The activity is the lifecycle owner, so updates arrive only while it is started and the
     * observer is removed when it is destroyed.
     */
    private fun accessNotifications() {
        notificationsViewModel.accessNotifications(appPreferenceManager.userEmail, "", "", "")
            .observe(this) { response ->
                if (response != null) {
                    try {
                        // Only a list with more than one element is parsed, so a one-element list
                        // counts as 0. A parse failure in toInt falls into the catch below and
                        // also gives 0.
                        if (!response.isNullOrEmpty() && response.isNotEmpty() && response.size > 1) {
                            notificationCount = response.getNotificationCount().toInt()
                        } else {
                            notificationCount = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        notificationCount = 0
                    }
                    // The count is stored as a string because both badge setters take the
                    // preference string.
                    appPreferenceManager.notificationCount = notificationCount.toString()
                    // Calling onResume directly reuses its two setter calls to repaint the cart
                    // and notification badges from preferences. The badges stay unchanged until
                    // the menu has been inflated.
                    onResume()
                } else {
                    notificationCount = 0
                    appPreferenceManager.notificationCount = notificationCount.toString()
                    onResume()
                }
            }

    }

    public fun attachViewModel() {
        // ViewModelProvider hands back the same instance across configuration changes for this
        // activity.
        notificationsViewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar));

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout);
        val navigationView: NavigationView = findViewById(R.id.nav_view);
        // The header view holds all drawer rows. It must be assigned before
        // prepareMenuItemClickListener looks rows up in it.
        drawerHeader = navigationView.getHeaderView(0);

        prepareMenuItemClickListener()

        val toggle = ActionBarDrawerToggle(
            this, drawer, findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        // syncState runs after the listener is added, so the indicator matches the drawer's
        // current open or closed state.
        toggle.syncState();
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Replaces the default up arrow with the app's menu icon.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_home_menu)
        // Menu items from the navigation view only close the drawer, because the real entries are
        // header rows.
        navigationView.setNavigationItemSelectedListener(this);

    }


    /**
     * replace is used without addToBackStack, so back never pops fragments and onBackPressed
     * returns to HomeFragment itself. commit throws if it runs after the state has been saved.
     */
    fun showFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager;
        var fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.replace(R.id.frame, fragment)
        fragmentTransaction.commit()
    }

    /**
     * The download action is always hidden here. The title and logo are mutually exclusive, so
     * showLogo = true hides the title text while still setting it.
     */
    fun setToolbarTitle(title: String, showNotification: Boolean = true, showCart: Boolean = true, showComplaint: Boolean = false, showLogo: Boolean = false) {
        menu?.findItem(R.id.action_notification)?.isVisible = showNotification;
        menu?.findItem(R.id.action_cart)?.isVisible = showCart;
        menu?.findItem(R.id.action_complaint)?.isVisible = showComplaint;
        menu?.findItem(R.id.action_download)?.isVisible = false;
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        val toolbarLogo = findViewById<ImageView>(R.id.toolbarLogo)
        toolbarTitle.visibility = if (showLogo) View.GONE else View.VISIBLE
        toolbarTitle.text = title
        toolbarLogo.visibility = if (showLogo) View.VISIBLE else View.GONE
    }

    /**
     * Forces notification on and cart and complaint off, and stores the handler that the download
     * action forwards to.
     */
    fun setStatementToolbarTitleWithListener(title: String, showDownload: Boolean = false, onClickStatement: AccountStatementFragment.OnClickStatement) {
        menu?.findItem(R.id.action_notification)?.isVisible = true;
        menu?.findItem(R.id.action_cart)?.isVisible = false;
        menu?.findItem(R.id.action_complaint)?.isVisible = false;
        menu?.findItem(R.id.action_download)?.isVisible = showDownload;
        this.onClickStatement = onClickStatement;
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        val toolbarLogo = findViewById<ImageView>(R.id.toolbarLogo)
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.text = title
        toolbarLogo.visibility = View.GONE
    }

    /**
     * Same as setToolbarTitle with the logo always hidden, and it stores the handler that the
     * complaint action forwards to.
     */
    fun setToolbarTitleWithListener(title: String, showNotification: Boolean = true, showCart: Boolean = true, showComplaint: Boolean = false, onClickComplaint: ComplaintsFragment.OnClickComplaint) {
        menu?.findItem(R.id.action_notification)?.isVisible = showNotification;
        menu?.findItem(R.id.action_cart)?.isVisible = showCart;
        menu?.findItem(R.id.action_complaint)?.isVisible = showComplaint;
        menu?.findItem(R.id.action_download)?.isVisible = false;
        this.onClickComplaint = onClickComplaint;
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        val toolbarLogo = findViewById<ImageView>(R.id.toolbarLogo)
        toolbarTitle.visibility = View.VISIBLE
        toolbarTitle.text = title
        toolbarLogo.visibility = View.GONE
    }

    /**
     * Every header row closes the drawer before acting. showPaymentDialog reuses these rows
     * through performClick.
     */
    private fun prepareMenuItemClickListener() {
        drawerHeader.findViewById<TextView>(R.id.tvVersionCode).text =
            getString(R.string.version).plus(" 2.162");
        drawerHeader.findViewById<TextView>(R.id.tvUserName).text = appPreferenceManager.userName;
        drawerHeader.findViewById<TextView>(R.id.tvName).text =
            appPreferenceManager.userName.toUpperCase(Locale.getDefault());

        drawerHeader.findViewById<LinearLayout>(R.id.llHome).setOnClickListener {
            closeNavigationDrawer()
            showFragment(HomeFragment())
        };

        drawerHeader.findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            closeNavigationDrawer()
            showDialog(
                "Alert", "Are you sure do you want to logout?", "Yes", "No",
                object : BaseActivity.OnDialogClickListener {
                    // Clears the stored identity, notification count and cart. NEW_TASK with
                    // CLEAR_TASK drops this activity and its stack, so back from the login screen
                    // cannot return here.
                    override fun onPositiveClick(dialog: Dialog) {
                        appPreferenceManager.userEmail = ""
                        appPreferenceManager.userName = ""
                        appPreferenceManager.notificationCount = "0"
                        appPreferenceManager.clearCartItems()
                        val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivityForResult(intent, RESULT_OK, null)
                    }

                    override fun onNegativeClick(dialog: Dialog) {
                        dialog.dismiss()
                    }

                })
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llAccountBalance).setOnClickListener {
            closeNavigationDrawer()
            showFragment(AccountBalanceFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llPayment).setOnClickListener {
            closeNavigationDrawer()
            showPaymentDialog()
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llAccountStatement).setOnClickListener {
            closeNavigationDrawer()
            showFragment(AccountStatementFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llComplaints).setOnClickListener {
            closeNavigationDrawer()
            showFragment(ComplaintsFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llContactUs).setOnClickListener {
            closeNavigationDrawer()
            showFragment(ContactUsFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llMyCart).setOnClickListener {
            closeNavigationDrawer()
            val intent = Intent(this, MyCartActivity::class.java)
            startActivityForResult(intent, RESULT_OK, null)
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llMyOrders).setOnClickListener {
            closeNavigationDrawer()
            showFragment(MyOrdersFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llNotification)
            .setOnClickListener {
                closeNavigationDrawer()
                val intent = Intent(this, NotificationsActivity::class.java)
                // Opens the same screen as the toolbar action with request 203, so the badge
                // refreshes on a RESULT_OK return.
                startActivityForResult(intent, 203)
            }

        drawerHeader.findViewById<LinearLayout>(R.id.llProducts).setOnClickListener {
            closeNavigationDrawer()
            showFragment(ProductCategoryFragment1())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener {
            closeNavigationDrawer()
            showFragment(AboutUsFragment())
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llEstimator).setOnClickListener {
            closeNavigationDrawer()
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://company.example/estimator/?ui=ddapp")
            intent.putExtra("title", "Material Estimator")
            startActivityForResult(intent, RESULT_OK, null)
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llPrivacyPolicy).setOnClickListener {
            closeNavigationDrawer()
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", "http://www.company.example/dd-privacy-policy")
            bundle.putString("title", getString(R.string.privacy_policy))
            fragment.arguments = bundle
            showFragment(fragment)
        }

        drawerHeader.findViewById<LinearLayout>(R.id.llTermsAndConditions).setOnClickListener {
            closeNavigationDrawer()
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString("url", "https://www.company.example/terms-of-use")
            bundle.putString("title", getString(R.string.terms_and_conditions))
            fragment.arguments = bundle
            showFragment(fragment)
        }
    }

    private fun showPaymentDialog() {
        // This is a local variable captured by the listeners below. Each dialog starts with it
        // false, which means invoice, until a button is checked.
        var isOrderPayment = false
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment)
        dialog.show()
        // The layout is set after show so the full-width size applies to the window that now
        // exists.
        dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)

        dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions)!!
            .setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOrder)!!.id) {
                    isOrderPayment = true
                } else if (checkedId == dialog.findViewById<RadioButton>(R.id.rbInvoice)!!.id) {
                    isOrderPayment = false
                }
            }

        dialog.findViewById<Button>(R.id.btnCancelPayment)!!.setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<ImageView>(R.id.ivShare)!!.setOnClickListener {

            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                // The screenshot comes from the Screenshot helper. The authority below must match
                // a FileProvider declared with packageName plus ".provider", or getUriForFile
                // throws.
                val file = takeScreenshot()
                val uri =
                    FileProvider.getUriForFile(this, packageName.plus(".provider"), file)

                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey, checkout new payment feature of ".plus(getString(R.string.app_name))
                        .plus(
                            "\n\nhttps://play.google.com/store/apps/details?id="
                                .plus(packageName)
                        )
                )
                startActivity(Intent.createChooser(intent, "Share Image"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        dialog.findViewById<Button>(R.id.btnProceed)!!.setOnClickListener {
            // -1 means no radio button is checked, so the user is told to choose one and the
            // dialog stays open.
            if (dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions)!!
                    .checkedRadioButtonId == -1
            ) {
                showToast("Please select Sales Order/Invoice to proceed")
            } else {
                dialog.dismiss()
                if (isOrderPayment) {
                    // performClick reuses the drawer row's listener, which closes the drawer and
                    // shows MyOrdersFragment. When invoice is chosen, the balance row does the
                    // same with AccountBalanceFragment.
                    drawerHeader.findViewById<LinearLayout>(R.id.llMyOrders).performClick()
                } else {
                    drawerHeader.findViewById<LinearLayout>(R.id.llAccountBalance).performClick()
                }
            }
        }
    }

    private fun getScreenShot(view: View): String {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = view.background
        // The background, or white when there is none, is painted first so transparent areas get a
        // fill before JPEG encoding, which has no alpha channel.
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        // The file name is fixed inside cacheDir, so each call overwrites the previous capture.
        val fileDir = File(cacheDir.toString() + File.separator + "temporary_file.jpg")
        try {
            fileDir.createNewFile();
            val fos = FileOutputStream(fileDir);
            fos.write(stream.toByteArray());
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fileDir.path
    }

    fun takeScreenshot(): File {
        return Screenshot.takeScreenshot(this)
    }

    @Throws(IllegalAccessException::class)
    private fun getScreenshotsDirectory(context: Context): File {
        // The folder name includes the package, so it differs per app install.
        val screenshots = "screenshots_" + context.packageName

        // App-specific pictures directory when external storage is mounted, otherwise a private internal one.
        val dir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        } else {
            context.getDir("screens", Context.MODE_PRIVATE)
        }

        val directory = File(dir, screenshots)
        // A directory that already exists is reused. When mkdirs fails, IllegalAccessException is
        // raised instead of returning a path.
        if (!directory.exists())
            if (!directory.mkdirs()) {
                throw IllegalAccessException("Unable to create screenshot directory " + directory.absolutePath)
            }

        return directory
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_home, menu);
        // The menu is stored so the toolbar setters and badge methods can reach it. The cart badge
        // is drawn here and the notification badge in onPrepareOptionsMenu.
        this.menu = menu;
        setCount(this, appPreferenceManager.cartCount)
        return true;
    }

    override fun onResume() {
        super.onResume()
        // Both badges are redrawn from preferences on every resume, which covers cart changes made
        // on other screens.
        setCount(this, appPreferenceManager.cartCount)
        setNotificationCount(this, appPreferenceManager.notificationCount)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs each time the menu is prepared, including after invalidation, so the
        // notification badge is repainted then too.
        this.menu = menu
        setNotificationCount(this, appPreferenceManager.notificationCount)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true for every item. Complaint and download do nothing while no fragment has
     * registered a handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_notification) {
            val intent = Intent(this, NotificationsActivity::class.java)
            startActivityForResult(intent, 203)
        } else if (item.itemId == R.id.action_cart) {
            val intent = Intent(this, MyCartActivity::class.java)
            startActivityForResult(intent, RESULT_OK, null)
        } else if (item.itemId == R.id.action_complaint) {
            onClickComplaint?.onClick()
        } else if (item.itemId == R.id.action_download) {
            onClickStatement?.onClick()
        }

        return true
    }


    private fun closeNavigationDrawer() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(
            GravityCompat.START
        )
    }

    /**
     * Only closes the drawer. The drawer's real entries are the header rows wired in
     * prepareMenuItemClickListener.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        closeNavigationDrawer()
        return true
    }

    fun getOptionsMenu(): Menu? {
        return menu
    }

    /**
     * Reuses the badge layer when it already holds a NotificationCountDrawable and otherwise
     * creates one. The cart icon must be a LayerDrawable containing the ic_follower_count layer,
     * or the cast fails.
     */
    fun setCount(context: Context, count: String) {
        if (menu == null)
            return
        val menuItem = menu!!.findItem(R.id.action_cart)
        val icon = menuItem?.icon as LayerDrawable
        val badge: NotificationCountDrawable
        val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
        badge = if (reuse != null && reuse is NotificationCountDrawable) {
            reuse
        } else {
            NotificationCountDrawable(context)
        }
        badge.setCount(count)
        // mutate gives this icon its own state, so changing the layer does not affect other
        // drawables loaded from the same resource.
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
    }

    /**
     * Works like setCount, applied to the notification icon's own ic_follower_count layer.
     */
    fun setNotificationCount(context: Context, count: String) {
        if (menu == null)
            return
        val menuItem = menu!!.findItem(R.id.action_notification)
        val icon = menuItem?.icon as LayerDrawable
        val badge: NotificationCountDrawable
        val reuse = icon.findDrawableByLayerId(R.id.ic_follower_count)
        badge = if (reuse != null && reuse is NotificationCountDrawable) {
            reuse
        } else {
            NotificationCountDrawable(context)
        }
        badge.setCount(count)
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_follower_count, badge)
    }

    /**
     * For example, a press at 0 s on HomeFragment shows the toast and sets the flag, and a second
     * press at 0.6 s finishes. A second press at 1.2 s finds the flag cleared and shows the toast
     * again.
     */
    override fun onBackPressed() {
        try {
            // fragments[0] is the first attached fragment. Because showFragment replaces without a
            // back stack, that is normally the one in the frame.
            if (supportFragmentManager.fragments != null && !supportFragmentManager.fragments.isEmpty() && supportFragmentManager.fragments[0] is HomeFragment) {
                // Each press posts its own reset, so the earliest pending reset clears the flag
                // one second after that press.
                Handler().postDelayed(
                    {
                        // A second press counts as exit only within one second.
                        isBackPressed = false;
                    }, 1000
                );
                if (isBackPressed) {
                    finish()
                } else {
                    showToast(R.string.back_exit, 1000)
                }
                isBackPressed = true;
            } else {
                // Any screen other than Home goes back to HomeFragment instead of closing.
                showFragment(HomeFragment())
            }
        } catch (e: Exception) {
            // Any exception in this handling finishes the activity.
            e.printStackTrace()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from a request 203 launch refreshes the notification badge.
        // Launches with -1 never deliver a result here.
        if (requestCode == 203 && resultCode == RESULT_OK) {
            setNotificationCount(this, appPreferenceManager.notificationCount)
        }
    }
}
