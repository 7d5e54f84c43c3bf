/*
 * Builds the home screen from a chain of LiveData requests. Each onResume fetches banners, and the
 * banner callback starts great deals and frequent products; those lead on to new arrivals, brands,
 * new-arrival categories, open orders and wallet balances. Each response replaces a list field and
 * calls a prepare method, which sets a new adapter on its RecyclerView and shows or hides that
 * section. A Handler moves the banner pager every five seconds until onPause or onDestroy removes
 * the pending tick. The isEnabled flag, shared by item taps and the great-deals and
 * frequent-products links, ignores a second tap within 500 ms.
 */
package com.calneno.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.braladex.extension.intent
import com.braladex.extension.launchActivity
import com.braladex.extension.loadImage
import com.braladex.extension.roundOffWithCurrencySymbol
import com.google.gson.Gson
import com.calneno.R
import com.calneno.activity.CategoryActivity
import com.calneno.activity.HomeActivity
import com.calneno.activity.HomeCategorizedActivity
import com.calneno.activity.OrderDetailsActivity
import com.calneno.activity.ProductDetailsActivity
import com.calneno.activity.ProductSearchActivity
import com.calneno.activity.ProductSubCategoryNewActivity
import com.calneno.adapter.BrandsAdapterNew
import com.calneno.adapter.HomeProductCategoryAdapter
import com.calneno.adapter.HomebannerAdapter
import com.calneno.adapter.MyActiveOrdersAdapter
import com.calneno.adapter.NewArrivalBrandsAdapter
import com.calneno.adapter.ProductsListAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.BannerModel
import com.calneno.model.CategoriesModel
import com.calneno.model.CategoryItems
import com.calneno.model.ClosedOrders
import com.calneno.model.Products
import com.calneno.viewmodel.BrandViewModel
import com.calneno.viewmodel.HomeViewModel
import com.calneno.viewmodel.ProductSubCategoryViewModel

import java.util.LinkedList

import kotlinx.android.synthetic.main.fragment_home.*

import com.calneno.model.BrandsList

class HomeFragment : BaseFragment() {

    /**
     * Set in attachViewModel during onViewCreated; onResume relies on that having run, since a
     * lateinit read before assignment throws.
     */
    lateinit var homeViewModel: HomeViewModel
    /**
     * Serves brands, open orders and the wallet balance.
     */
    lateinit var brandViewModel: BrandViewModel
    /**
     * Used only by accessNewArrivalBrands for the category item groups.
     */
    lateinit var productSubCategoryViewModel: ProductSubCategoryViewModel
    private lateinit var homeProductCategoryAdapter: HomeProductCategoryAdapter
    private lateinit var productsListAdapter: ProductsListAdapter
    /**
     * Rebuilt by preparefrequentArrivals whenever the frequent-products list is replaced.
     */
    private lateinit var frequetorderAdapter: ProductsListAdapter

    /**
     * Created in prepareBrands and then filled by setBrands in accessBrands. It shares rvProducts
     * with the category adapter, so whichever prepare method runs last owns that row.
     */
    lateinit var brandAdapterNew: BrandsAdapterNew

    lateinit var newArrivalBrandsAdapter: NewArrivalBrandsAdapter
    lateinit var myActiveOrdersAdapter: MyActiveOrdersAdapter

    /**
     * New-arrival items from accessNewArrivals. prepareNewArrivalBrands also reads it to decide
     * whether the shared new-arrivals header stays visible.
     */
    var products: ArrayList<Products> = ArrayList()
    /**
     * Result of the fixed lookup in accessProductdetailsArrivals; only its first entry is sent on.
     */
    var productsDetails: ArrayList<Products> = ArrayList()

    var productsfrequent: ArrayList<Products> = ArrayList()


    /**
     * Filled by accessProductsCategory and handed to HomeProductCategoryAdapter by
     * prepareCategories.
     */
    var categories: ArrayList<CategoriesModel> = ArrayList()
    /**
     * Indexed by position in the brand click handler and passed whole to the all-brands fragment.
     */
    var brand_list: LinkedList<BrandsList> = LinkedList()
    var banners: ArrayList<BannerModel> = ArrayList()
    private lateinit var greatDealsAdapter: ProductsListAdapter
    var productsGreatDeals: ArrayList<Products> = ArrayList()
    lateinit var homeBannerAdapter: HomebannerAdapter
    /**
     * Stay null unless prepareBanners sees more than one banner, so the null checks in onPause,
     * onDestroy and autoMoveBanner skip the work for a static banner.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null
    /**
     * Index of the banner page the next tick moves on from; kept in step with manual swipes by
     * onPageSelected.
     */
    var currentPosition = 0


    /**
     * BrandsList copies of the new-arrival categories and products. The view-all click joins them,
     * categories first, into one list.
     */
    val newArrivalsBrandViewAll: MutableList<BrandsList> = ArrayList()
    val newArrivalProductsViewAll: MutableList<BrandsList> = ArrayList()

    /**
     * Only item groups whose NewArrival is exactly "Yes".
     */
    var newArrivalsBrand: java.util.ArrayList<CategoryItems> = ArrayList()
    var newArrivalProducts: ArrayList<Products> = ArrayList()

    /**
     * Tap guard: set to false on a tap and back to true 500 ms later, so a double tap cannot start
     * the same screen twice.
     */
    var isEnabled = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the synthetic view properties used later resolve against
        // this view once onCreateView has returned it.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    /**
     * ViewModelProvider(this) scopes each view model to this fragment, so later calls in the
     * fragment's lifetime return the same instances.
     */
    private fun attachViewModel()
    {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        brandViewModel = ViewModelProvider(this).get(BrandViewModel::class.java)
        productSubCategoryViewModel = ViewModelProvider(this).get(ProductSubCategoryViewModel::class.java)
    }

    /**
     * View models first, then layout managers and click listeners; data loading waits for onResume
     * so it repeats on every return to the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachViewModel()
        initView()
        initListener()

    }

    /**
     * Reloads every section on each resume and refreshes the cart and notification badges from
     * stored counts; the casts require the host to be a HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        accessBanners()

        (baseActivity as HomeActivity).setCount(baseActivity, appPreferenceManager.cartCount)
        (baseActivity as HomeActivity).setNotificationCount(baseActivity, appPreferenceManager.notificationCount)

    }
    /**
     * Removing the pending tick stops the pager from moving while the screen is not in front;
     * onResume rebuilds the pager and posts a fresh tick.
     */
    override fun onPause() {
        super.onPause()
        handler?.let {
            runnable?.let {
                handler!!.removeCallbacks(runnable!!)
            }
        }
    }

    /**
     * Same removal as onPause, so no tick stays queued on the Handler after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.let {
            runnable?.let {
                handler!!.removeCallbacks(runnable!!)
            }
        }

    }

    /**
     * The observer is bound to the fragment view's lifecycle, so an answer that comes after the
     * view is gone is dropped. Both branches go on to load great deals (which then load new
     * arrivals) and frequent items. When banners are null the progress is dismissed here;
     * otherwise later loads in the chain dismiss it.
     */
    private fun accessBanners() {

        showProgress()
        homeViewModel.getBannerImages()
            .observe(viewLifecycleOwner) { banners ->
                try {

                    banners?.let {
                        this.banners = banners
                        Log.e("banners123",Gson().toJson((it)))
                        Log.e("banners",this.banners.toString())

                        // The banner row is drawn before the other loads start. The final
                        // prepareGreatDeals uses whatever productsGreatDeals holds at that moment
                        // (empty on a first load), so that section starts hidden until its
                        // response fills it.
                        prepareBanners()
                        accessGreatDeals()
                        accessFrequetArrivals()
                        prepareGreatDeals()
                    } ?: kotlin.run {
                        dismissProgress()
                        accessGreatDeals()
                        accessFrequetArrivals()
                        prepareGreatDeals()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


    /**
     * Two or more banners get a swipeable pager with an indicator and auto-scroll. Exactly one
     * banner is loaded into the static sdvBanner. With none, sdvBanner is shown but loads nothing.
     */
    private fun prepareBanners() {
        try {
            if (banners.size > 1) {
                homeBannerAdapter = HomebannerAdapter(baseActivity!!, banners
                    ,object: HomebannerAdapter.OnClickGalleryListener{

                        // Checks run in order: brandId, then categoryId, then Link. A banner with
                        // both brandId and Link opens the brand screen. Only a banner with none of
                        // the three falls through to the fixed product lookup.
                        override fun onClickImage(position: Int, bannerModel: BannerModel) {
                           Log.e("postion_banner",position.toString())
                            Log.e("postion_banner",bannerModel.brandId.toString())
                            if (!bannerModel.brandId.isNullOrEmpty()){
                               Log.e("postion_BrandId123",bannerModel.brandId.toString())
                                Log.e("brand_id",bannerModel.brandId.toString())
                                startActivity(baseActivity.intent<CategoryActivity> { it.putExtra("brand_id",bannerModel.brandId) })
                            }else if (!bannerModel.categoryId.isNullOrEmpty()){
                                Log.e("categories",bannerModel.toString())
                                Log.e("categories12",Gson().toJson(bannerModel))
                                // categoryId fills both of the first two constructor slots. DBID
                                // must be non-null here, because the !! throws otherwise.
                                var categoriesModel = CategoriesModel(bannerModel.categoryId,bannerModel.categoryId,bannerModel.DBID!!,bannerModel.BannerURL)

                                Log.e("categories12123",Gson().toJson(categoriesModel))
                                baseActivity.launchActivity<ProductSubCategoryNewActivity> { putExtra("category",categoriesModel) }
                            }else if (!bannerModel.Link.isNullOrEmpty()){
                                // ACTION_VIEW with the parsed link lets the system choose which
                                // installed app opens it.
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(bannerModel.Link)
                                )
                                startActivity(intent)
                            }
                            else{
                                Log.e("postion_banner123",bannerModel.brandId.toString())
                                accessProductdetailsArrivals()
                            }
                        }

                    })
                viewPagerImages.adapter = homeBannerAdapter
                // Binding the indicator to the pager and registering its data-set observer keeps
                // the dots in step with the adapter's page count.
                indicatorImages.setViewPager(viewPagerImages)
                homeBannerAdapter.registerDataSetObserver(indicatorImages.dataSetObserver)

                viewPagerImages.show()
                indicatorImages.show()
                sdvBanner.hide()

                // Restarts auto-scroll from the first page each time the banners are rebuilt on
                // resume.
                currentPosition = 0

                // The no-argument Handler uses the current thread's Looper, which is the main
                // thread here, so the runnable may touch the pager.
                handler = Handler()
                runnable = Runnable {
                    // Advances one page and wraps. With 3 banners the position goes 1, 2, then 3
                    // >= 3 resets it to 0, and each run schedules the next.
                    currentPosition++
                    if (banners.size <= currentPosition) {
                        currentPosition = 0
                    }
                    viewPagerImages.setCurrentItem(currentPosition, true)
                    autoMoveBanner()
                }
                autoMoveBanner()

                viewPagerImages.addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    // setCurrentItem from the runnable also lands here. Calling autoMoveBanner
                    // again is harmless because it cancels before reposting. After a manual swipe
                    // the next automatic move comes a full 5 s later.
                    override fun onPageSelected(position: Int) {
                        currentPosition = position
                        Log.e("clicked", currentPosition.toString())

                        autoMoveBanner()
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
            } else {
                // With zero or one banner the pager and indicator are hidden, and no Handler is
                // created, so nothing auto-scrolls.
                sdvBanner.show()
                if (banners.isNotEmpty()) {

                    sdvBanner.loadImage(banners[0].BannerURL)
                }
                viewPagerImages.hide()
                indicatorImages.hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * removeCallbacks before postDelayed keeps at most one tick queued, even though the runnable,
     * onPageSelected and prepareBanners all call this.
     */
    private fun autoMoveBanner() {
        try {
            handler?.let {
                runnable?.let {
                    handler!!.removeCallbacks(runnable!!)
                    handler!!.postDelayed(runnable!!, 5000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A response with resultCode 1 replaces the deals list and redraws it. Any other response,
     * including null, keeps the old list, and both branches still go on to new arrivals.
     */
    private fun accessGreatDeals() {

        showProgress()
        homeViewModel.accessGreatDeals(appPreferenceManager.userEmail)
            .observe(viewLifecycleOwner) {
                try {
                    if (it != null && it.resultCode == 1) {
                        productsGreatDeals = it.itemsList
                        prepareGreatDeals()
                        accessNewArrivals()
                    } else {
                        accessNewArrivals()

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


    /**
     * Sends the email, eleven empty strings and "1" as the last argument. Only resultCode 1
     * replaces products and redraws both product rows, but both branches start brands, new-arrival
     * categories, open orders and wallet balance.
     */
    private fun accessNewArrivals() {

        showProgress()
        homeViewModel.accessProducts(appPreferenceManager.userEmail, "", "", "", "", "", "", "", "", "", "", "","1")
            .observe(viewLifecycleOwner) {
                if (it != null && it.resultCode == 1) {
                    products = it.itemsList
                    prepareNewArrivals()
                    preparefrequentArrivals()
                    accessBrands()
                    accessNewArrivalBrands()
                    accessActiveOrders()
                    customerWallet()
                } else {

                    accessBrands()
                    accessNewArrivalBrands()
                    accessActiveOrders()
                    customerWallet()
                }

                // This runs after either branch and reads the response's itemsList directly, so
                // the view-all product list comes from every response, not only successful ones.
                newArrivalProducts = it.itemsList

                newArrivalProductsViewAll.clear()
                // Each product becomes a BrandsList whose BrandId and BrandName are both the item
                // name. Getters passed through toString() turn a null value into the text "null".
                newArrivalProductsViewAll.addAll(newArrivalProducts.map {
                    BrandsList().apply {
                        BrandId = it.getItemName()
                        BrandName = it.getItemName()
                        DBID = it.getDBID()
                        ImageUrl = it.getImageUrl()
                        AltUOM  = it.getAltUOM().toString()
                        Content  = it.getContent().toString()
                        ItemCode  = it.getItemCode().toString()
                        ItemGroup  = it.getItemGroup().toString()
                        ItemName  = it.getItemName().toString()
                        ItemPopular  = it.getItemPopular().toString()
                        Price  = it.getPrice()
                        BWeight1 = it.getBWeight1().toString()
                        Percentage = it.getPercentage()
                        Amount = it.getAmount()
                        DiscountPercent = it.getDiscountPercent().toString()
                        DiscountAmount = it.getDiscountAmount().toString()
                        SlpCode = it.getSlpCode().toString()
                        PriceDisplay = it.getPriceDisplay().toString()
                        CreateDate = it.getCreateDate().toString()
                        SubCategory1 = it.getSubCategory1().toString()
                        SubCategory2 = it.getSubCategory2().toString()
                        SubCategory3 = it.getSubCategory3().toString()
                        SubCategory4 = it.getSubCategory4().toString()
                        LineNum = it.getLineNum().toString()
                        TaxCode = it.getTaxCode().toString()
                        UOM = it.getUOM().toString()
                        // kept null when absent: "null" made a tap on the entry in the new-arrivals list fail to parse it
                        Quantity = it.getQuantity()?.toString()
                        isSelected = it.isSelected().toString()
                        ChnLength = it.getChnLength()
                        ChnHeight = it.getChnHeight()
                        TaxRate = it.getTaxRate()


                       }
                })
            }
    }

    /**
     * Observes with the activity as lifecycle owner, so the result is still delivered after this
     * fragment's view is gone. The request differs from the new-arrivals call only in a fixed
     * string in the fourth slot and an empty last argument.
     */
    private fun accessProductdetailsArrivals() {

        showProgress()
        homeViewModel.accessProducts(appPreferenceManager.userEmail, "", "", "INDICUS WOODFINA 1K PU ", "", "", "", "", "", "", "", "", "")
            .observe(baseActivity) {
                dismissProgress()
                it?.let {
                    if (it.resultCode == 1) {
                        Log.e("product_Details",Gson().toJson(it))
                        productsDetails = it.itemsList
                        Log.e("productsDetails",Gson().toJson(it.itemsList))
                        Log.e("productsDetails",productsDetails.toString())
                        // Same 500 ms guard as the list taps, so repeated banner taps start
                        // ProductDetailsActivity once.
                        if (isEnabled) {
                            isEnabled = false
                            Handler().postDelayed({ isEnabled = true }, 500)


                            baseActivity.launchActivity<ProductDetailsActivity> {
                                putExtra(
                                    "product11",
                                    productsDetails?.get(0) as Parcelable?
                                )
                            }

                        }

                    }
                }
            }
    }

    /**
     * Same argument layout as accessNewArrivals but against the frequent-products call. Success
     * rebuilds the new-arrivals row with its current list as well as the frequent row. Since
     * accessNewArrivals also starts the same four loads, each can be requested twice per resume.
     */
    private fun accessFrequetArrivals() {
        showProgress()

        homeViewModel.accessFrequentProducts(appPreferenceManager.userEmail, "", "", "", "", "", "", "", "", "", "", "" ,"1")
            .observe(viewLifecycleOwner) {
                Log.e("the_frequent_response", it.itemsList.toString())

                if (it.resultCode == 1) {
                    productsfrequent = it.itemsList
                    prepareNewArrivals()
                    preparefrequentArrivals()
                    accessBrands()
                    accessNewArrivalBrands()
                    accessActiveOrders()
                    customerWallet()
                } else {
                    accessBrands()
                    accessNewArrivalBrands()
                    accessActiveOrders()
                    customerWallet()
                }
            }
    }




    /**
     * When exactly one category comes back it opens ProductSubCategoryNewActivity with it
     * directly. In every successful case prepareCategories still puts the list into rvProducts;
     * with zero categories only a log line marks it.
     */
    private fun accessProductsCategory(brand_id: String) {
        showProgress()
        homeViewModel.accessCategories(appPreferenceManager.userEmail, brand_id)
            .observe(viewLifecycleOwner) {
                Log.e("postion_BrandId",brand_id)
                Log.e("responseaccessCategories",Gson().toJson(it.toString()))
                if (it.resultCode == 1) {
                    categories = it.catList
                    if (categories.size > 0) {
                        Log.e("category1122", categories[0].Category)
                        if (categories.size == 1) {
                            Log.e("category11223", categories.toString())
                            startActivity(baseActivity.intent<ProductSubCategoryNewActivity> { it.putExtra("category",categories[0]) })
                        }
                    } else {
                        Log.e("category_empty", "category_empty")
                    }
                    prepareCategories()
                    dismissProgress()
                }else{
                    dismissProgress()

                }

            }
    }


    /**
     * resultCode is compared with the string "1" here, unlike the numeric 1 checked by the home
     * view model calls. The progress indicator is dismissed on any response.
     */
    private fun accessBrands() {
        brandViewModel.accessBrands(appPreferenceManager.userEmail)
            .observe(viewLifecycleOwner) {
                try {
                    dismissProgress()
                    if (it != null && it.resultCode == "1") {

                        Log.e("brand_item", it.resultMsg)
                        brand_list = it.BrandList
                        prepareBrands()
                        brandAdapterNew.setBrands(it.BrandList)
                        dismissProgress()
                    }else{
                        dismissProgress()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * The click handler indexes the brand_list field rather than its brands_list argument.
     * accessBrands fills that field from the same response it passes to setBrands.
     */
    private fun prepareBrands() {
        brandAdapterNew = BrandsAdapterNew(requireContext(),object:BrandsAdapterNew.OnClickListener{
            override fun onClick(brands_list: LinkedList<BrandsList>, position: Int) {
                Log.e("brand_id",brand_list[position].BrandId)
                  startActivity(baseActivity.intent<CategoryActivity> { it.putExtra("brand_id",brand_list[position].BrandId) })
            }

        } )

        rvProducts.adapter = brandAdapterNew
    }

    /**
     * Passes the email and two empty strings. A failed or empty response leaves the previous
     * categories and row untouched. For groups marked "Yes", "No" and "yes", only the first is
     * kept, because the match is exact and case-sensitive.
     */
    private fun accessNewArrivalBrands() {
        productSubCategoryViewModel.accessCategoryItems(appPreferenceManager.userEmail,"","")
            .observe(viewLifecycleOwner) {
                it?.let {
                    if (it.resultCode == 1 && it.itemGroups.isNotEmpty()) {
                        newArrivalsBrand = ArrayList(it.itemGroups.filter { it.NewArrival == "Yes" })

                        newArrivalsBrandViewAll.clear()
                        newArrivalsBrandViewAll.addAll(newArrivalsBrand.map {
                            // The category name serves as both BrandId and BrandName, so the
                            // view-all screen treats each category like a brand entry.
                            BrandsList().apply {
                                BrandId = it.Category
                                BrandName = it.Category
                                DBID = it.DBID
                                ImageUrl = it.imageUrl

                            }
                        })

                        prepareNewArrivalBrands()
                    }
                }
            }
    }

    /**
     * The header and its view-all link show when either new-arrival categories or new-arrival
     * products exist. The categories row itself shows only when its own list is non-empty. For
     * example, 0 categories and 5 products gives a visible header and a hidden categories row.
     */
    private fun prepareNewArrivalBrands() {
        newArrivalBrandsAdapter = NewArrivalBrandsAdapter(requireContext(),
            newArrivalsBrand,
            object : NewArrivalBrandsAdapter.OnClickListener {
                override fun onClick(list: ArrayList<CategoryItems>, position: Int) {
                    Log.e("categories",list.toString())
                    Log.e("categories12",Gson().toJson(list))
                    // Category fills both of the first two constructor slots, as in the banner
                    // category path.
                    var categoriesModel = CategoriesModel(list.get(position).Category,list.get(position).Category,list.get(position).DBID,list.get(position).imageUrl)

                    Log.e("categories12123",Gson().toJson(categoriesModel))
                    baseActivity.launchActivity<ProductSubCategoryNewActivity> { putExtra("category",categoriesModel) }
                }
            })
        rvNewArrivalsBrands.adapter = newArrivalBrandsAdapter
        if (newArrivalsBrand.isEmpty() && products.isEmpty()) {
            tvNewArrivalBrands.hide()
            tvNewArrivalBrandsViewAll.hide()
            rvNewArrivalsBrands.hide()

        } else {
            tvNewArrivalBrands.show()
            tvNewArrivalBrandsViewAll.show()
        }
        if (newArrivalsBrand.isEmpty()) {
            rvNewArrivalsBrands.hide()
        } else {
            rvNewArrivalsBrands.show()
        }
    }

    /**
     * Any delivered response dismisses the progress indicator. Only resultCode 1 redraws the
     * orders list.
     */
    private fun accessActiveOrders() {
        brandViewModel.accessOpenOrdersNew(appPreferenceManager.userEmail)
            .observe(viewLifecycleOwner) { it ->
                dismissProgress()
                it?.let {
                    if (it.resultCode == 1) {
                        prepareActiveOrders(it.documentsList)
                    }
                }
            }
    }

    /**
     * Builds the status sent as ClosedTripStatus. It is the first invoice's tripStatus when
     * present, and "Invoiced & Shipped" when there are no invoices or that status is null or
     * empty. The order's own tripStatus goes separately as TripStatus, and 201 is the request code
     * the result comes back under.
     */
    private fun prepareActiveOrders(openOrdersList: ArrayList<ClosedOrders>) {
        myActiveOrdersAdapter = MyActiveOrdersAdapter(baseActivity!!, openOrdersList, "opened"
        , object: MyActiveOrdersAdapter.OnClickListener{
                override fun onClick(list: ArrayList<ClosedOrders>, position: Int) {
                    val invList = list[position].invList
                    val operationState = if (!invList.isNullOrEmpty()) {
                        if (invList[0].tripStatus.isNullOrEmpty()){
                            "Invoiced & Shipped"
                        }else{
                            invList[0].tripStatus!!
                        }
                    } else { "Invoiced & Shipped" }
                    startActivityForResult(baseActivity.intent<OrderDetailsActivity> {
                        it.putExtra("DocEntry", list[position].docEntry)
                        it.putExtra("DBID", list[position].DBID)
                        it.putExtra("TripStatus", list[position].tripStatus)
                        it.putExtra("ClosedTripStatus", operationState)
                        it.putExtra("from", "opened")
                    }, 201)
                }
            })


        rvActiveOrders.adapter = myActiveOrdersAdapter
        // An empty order list hides the title, view-all link and list together.
        if (openOrdersList.isEmpty()) {
            tvMyActiveOrders.hide()
            tvMyActiveOrdersViewAll.hide()
            rvActiveOrders.hide()
        } else {
            tvMyActiveOrders.show()
            tvMyActiveOrdersViewAll.show()
            rvActiveOrders.show()
        }
    }

    private fun customerWallet() {
        brandViewModel.accessCustomerWalletBalanceNew(appPreferenceManager.userEmail)
            .observe(viewLifecycleOwner) {
                try {
                    if (it != null && it.resultCode == 1) {
                        if (it.details.isNullOrEmpty().not()) {
                            for (i in it.details!!.indices) {
                                val balance = it.details!![i].balance.toDouble()
                                val balanceStatus: String = if (balance <= 0) {
                                    (balance * -1).roundOffWithCurrencySymbol(
                                        2
                                    ) + " Cr"
                                } else {
                                    balance.roundOffWithCurrencySymbol(2) + " Dr"
                                }
                                // Only companyName values "ELEC" and "DIST" update a row; any
                                // other name leaves the views as they were.
                                if (it.details!![i].companyName == "ELEC") {
                                    tvElectNew.show()
                                    tvElectBalanceNew.show()
                                    tvElectNew.text = "Northwind Supplies"
                                    tvElectBalanceNew.text = balanceStatus

                                    // With a single entry, the other company's row is hidden along
                                    // with the balance card.
                                    if (it.details!!.size == 1) {
                                        tvDist.hide()
                                        tvDistBalance.hide()
                                        cvMyBalance.hide()
                                        tvMyBalance.hide()
                                    }
                                } else if (it.details!![i].companyName == "DIST") {
                                    tvDistNew.show()
                                    tvDistBalanceNew.show()
                                    tvDistBalanceNew.text = balanceStatus
                                    if (it.details!!.size == 1) {
                                        tvElectNew.hide()
                                        tvElectBalanceNew.hide()
                                        cvMyBalance.hide()
                                        tvMyBalance.hide()
                                    }
                                }
                            }
                            // These run after the loop, so the card and its title end visible
                            // whenever details is non-empty, whatever the single-entry branches
                            // hid.
                            cvMyBalance.show()
                            tvMyBalance.show()
                        } else {
                            // An empty details list and a failed response both show dashes in the
                            // first row and hide the card.
                            tvElectNew.text = "-"
                            tvElectBalanceNew.text = "-"
                            cvMyBalance.hide()
                            tvMyBalance.hide()
                        }
                    } else {
                        tvElectNew.text = "-"
                        tvElectBalanceNew.text = "-"
                        cvMyBalance.hide()
                        tvMyBalance.hide()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


    /**
     * Takes over rvProducts from the brands adapter; the click passes the tapped CategoriesModel
     * on as the "category" extra.
     */
    private fun prepareCategories() {
        homeProductCategoryAdapter = HomeProductCategoryAdapter(requireContext(),
        categories,
            object : HomeProductCategoryAdapter.OnClickListener {
                override fun onClick(categories: ArrayList<CategoriesModel>, position: Int) {

                    baseActivity.launchActivity<ProductSubCategoryNewActivity> { putExtra("category",categories.get(position)) }
                }
            }
        )
        rvProducts.adapter = homeProductCategoryAdapter
    }

    /**
     * Rebuilt from productsGreatDeals on each call; the three views show or hide together
     * depending on whether that list is empty.
     */
    private fun prepareGreatDeals() {

        greatDealsAdapter = ProductsListAdapter(baseActivity, "home", productsGreatDeals, object : ProductsListAdapter.OnClickListener {
            override fun onClick(list: ArrayList<Products>, position: Int) {
                if (isEnabled) {
                    isEnabled = false
                    Handler().postDelayed({ isEnabled = true }, 500)
                    baseActivity.launchActivity<ProductDetailsActivity> { putExtra("product", list[position] as Parcelable) }
                }
            }

            // After adding to the cart, the badge is refreshed from the stored cart count, which
            // relies on addToCart having updated that preference.
            override fun onClickAddToCart(list: ArrayList<Products>, position: Int) {
                baseActivity.addToCart(list[position])
                (baseActivity as HomeActivity).setCount(baseActivity, appPreferenceManager.cartCount)
            }
        })
        rvGreatDeals.adapter = greatDealsAdapter
        if (productsGreatDeals.isEmpty()) {
            tvAllGreatDeals.hide()
            rvGreatDeals.hide()
            tvGreatDeals.hide()
        } else {
            tvAllGreatDeals.show()
            rvGreatDeals.show()
            tvGreatDeals.show()
        }
    }
    /**
     * Uses the same header rule as prepareNewArrivalBrands, so the two agree as long as neither
     * list changes between calls. The product row shows only when products is non-empty.
     */
    private fun prepareNewArrivals() {
        productsListAdapter = ProductsListAdapter(baseActivity, "home",products, object:ProductsListAdapter.OnClickListener{
            override fun onClick(list: ArrayList<Products>, position: Int) {
                Log.e("products_Details",list.toString())
                if (isEnabled) {
                    isEnabled = false
                    Handler().postDelayed({ isEnabled = true }, 500)
                    baseActivity.launchActivity<ProductDetailsActivity> {
                        putExtra(
                            "product",
                            list[position] as Parcelable
                        )
                    }
                }
            }

            override fun onClickAddToCart(list: ArrayList<Products>, position: Int) {
                baseActivity.addToCart(list[position])
                (baseActivity as HomeActivity).setCount(
                    baseActivity,
                    appPreferenceManager.cartCount
                )
            }

        })

        rvNewArrivals1.adapter = productsListAdapter

        if (newArrivalsBrand.isEmpty() && products.isEmpty()) {
            tvNewArrivalBrands.hide()
            tvNewArrivalBrandsViewAll.hide()

        } else {
            tvNewArrivalBrands.show()
            tvNewArrivalBrandsViewAll.show()
        }

        if (products.isEmpty()) {
            rvNewArrivals1.hide()
        } else {
            rvNewArrivals1.show()
        }
    }


    private fun preparefrequentArrivals() {
        // Backed by productsfrequent. Both tvfrequestArrivals and tvNewArrivals show or hide with
        // this list, not with the new-arrival products.
        frequetorderAdapter = ProductsListAdapter(baseActivity, "home",productsfrequent, object:ProductsListAdapter.OnClickListener{
            override fun onClick(list: ArrayList<Products>, position: Int) {
                Log.e("products + position",list.toString())
                Log.e("products + position",position.toString())
                val currentProduct= list[position]
                Log.e("products +currentProduct",currentProduct.toString())
                if (isEnabled) {
                    isEnabled = false
                    Handler().postDelayed({ isEnabled = true }, 500)
                    Log.e("products +currentProduct1",currentProduct.toString())
                    // Builds the intent from the fragment's activity instead of launchActivity,
                    // but sends the same "product" extra as the other rows.
                    val intent = Intent(activity, ProductDetailsActivity::class.java)
                    // To pass any data to next activity
                    intent.putExtra("product", currentProduct as Parcelable)
                    // start your next activity
                    startActivity(intent)
                }
            }

            override fun onClickAddToCart(list: ArrayList<Products>, position: Int) {
                baseActivity.addToCart(list[position])
                (baseActivity as HomeActivity).setCount(baseActivity, appPreferenceManager.cartCount)
            }

        })
        rvNewfrequetArrivals.adapter = frequetorderAdapter

        if (productsfrequent.isEmpty()) {
            tvfrequestArrivals.hide()
            tvNewArrivals.hide()
            rvNewfrequetArrivals.hide()
        } else {
            tvfrequestArrivals.show()
            tvNewArrivals.show()
            rvNewfrequetArrivals.show()
        }
    }

    private fun initListener() {
        tvAllGreatDeals.setOnClickListener {
            if (isEnabled) {
                isEnabled = false
                Handler().postDelayed({ isEnabled = true }, 500)
                // Opens the categorized screen in its great-deals mode. tvfrequestArrivals below
                // opens the same screen with "new_arrival".
                baseActivity.launchActivity<HomeCategorizedActivity> { putExtra("from", "great_deals") }
            }
        }

        tvfrequestArrivals.setOnClickListener {
            if (isEnabled) {
                isEnabled = false
                Handler().postDelayed({ isEnabled = true }, 500)
                baseActivity.launchActivity<HomeCategorizedActivity> { putExtra("from", "new_arrival") }

            }
        }

        tvAllProducts.setOnClickListener {
           (baseActivity as HomeActivity).showFragment(ProductCategoryFragment1.newInstance(brand_list,"",getString(R.string.browse_by_brands)))
        }
        tvNewArrivalBrandsViewAll.setOnClickListener {

            // Categories come first, then products. Tapping before the loads finish sends a
            // shorter or empty list.
            val newArrivalsLinkedList = LinkedList<BrandsList>(newArrivalsBrandViewAll + newArrivalProductsViewAll)

            Log.e("newArrivalsLinkedList",newArrivalsLinkedList.toString())


            (baseActivity as HomeActivity).showFragment(ProductCategoryFragment.newInstance(newArrivalsLinkedList,"","NEW"))
        }
        etSearch.setOnClickListener {
            baseActivity.launchActivity<ProductSearchActivity>{}

        }
        tvMyActiveOrdersViewAll.setOnClickListener {
            (baseActivity as HomeActivity).showFragment(MyOrdersFragment())
        }

        ivMyBalance.setOnClickListener {
            (baseActivity as HomeActivity).showFragment(AccountBalanceFragment())
        }
    }

    /**
     * Layout managers are set here, in onViewCreated, so every RecyclerView has one before
     * onResume's responses attach adapters. Active orders scroll vertically and all other rows
     * horizontally.
     */
    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitle(getString(R.string.dealer_direct), true,
            showCart = true)
        rvGreatDeals.layoutManager =
                LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false)

        rvNewArrivals1.layoutManager =
                LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false)

        rvNewfrequetArrivals.layoutManager =
                LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false)

        rvProducts.layoutManager =LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false)
        rvNewArrivalsBrands.layoutManager =
                LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false)

        rvActiveOrders.layoutManager =
                LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)


    }

}
