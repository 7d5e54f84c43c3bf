/*
 * Builds a material estimator screen. Cascading spinners pick a brand, then either a product or an
 * area and storey pair, then any product-specific inputs. A calculate button then fills a result
 * panel from fixed coverage figures, fence geometry formulas or database lookups. The listeners
 * write every choice into fields of the fragment, and the calculate handler reads them back. The
 * handler therefore relies on the spinners having been set in the order brand, product, then
 * sub-inputs. Each new selection or text edit hides the stale results and decides again whether
 * the button shows. A share handler draws one of the two result panels into a PNG in the cache
 * directory and offers it through a content URI chooser.
 */
package com.calneno.fragment;

import static android.content.Context.INPUT_METHOD_SERVICE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calneno.R;
import com.calneno.adapter.CustomRecyclerAdapter;
import com.calneno.adapter.CustomSpinnerAdapter;
import com.calneno.db.SQLiteHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that owns the whole estimator. Its many package-private fields are shared state between
 * the anonymous listeners set up in onCreateView, the text watcher, the touch listener and the
 * share listener. Those fields are not kept across configuration changes: each onCreateView
 * rebuilds the views and arrays and starts every selection from the placeholder prompts.
 */
public class EstimatorFragment extends Fragment {

    /**
     * Must equal the authority of a FileProvider declared for the app, otherwise
     * FileProvider.getUriForFile throws IllegalArgumentException when sharing.
     */
    private static final String AUTHORITY = "com.calneno.provider";
    /**
     * Divider views next to the storey and result rows. The calculate handler shows or hides them
     * together with the rows they frame, so that the bindwire, area-based and tabular cases each
     * get their own layout.
     */
    View vTtlStorey, vStorey, vResult, vTtlResult;
    /**
     * sp_storey is populated only after an area is picked, and sp_pwthickness only after a line
     * wire thickness is picked. Their contents depend on the earlier choice, so these adapters are
     * rebuilt on every upstream selection.
     */
    Spinner sp_area, sp_storey, sp_brand, sp_product, sp_maxcoat1xtype, sp_lwthickness, sp_pwthickness, spProductThickness, spMeshSize;
    /**
     * ll_result is the single-value result panel used by surface-area products and lookups.
     * llBfResult is the two-list panel used by the fence products. Exactly one of the two is left
     * visible after a successful calculation.
     */
    LinearLayout ll_result, ll_subproduct, ll_surfinput, ll_maxcoat1xtype, ll_jointfillinput, ll_tiscon_bindwire,
            ll_mainlayout, ll_tisconresult, ll_barbedwireinput, ll_bbdhori, ll_bbdverti, ll_bbdsub, llJointfillRslt, llBfResult, llChainlinkInput;
    /**
     * Numeric inputs parsed with Double.parseDouble at calculate time. An empty or non-numeric
     * field throws inside the calculate handler, and the catch blocks there turn that into a
     * toast.
     */
    EditText ed_surfacearea, ed_tilelength, ed_tilebreadth, ed_tilethickness, ed_jointwidth,
            ed_bbdlength, ed_bbdheight, ed_horizontallayer, ed_distbwpill,
            ed_verticallayerheight, ed_verticallayerpillar, edClLength, edClheight;
    /**
     * Option lists for the spinners. Every spinner listener compares the chosen label by exact
     * string, so a label changed here must also change in the matching switch cases.
     */
    String[] brand, bf_subproducts, bb_subproducts, gd_subproducts,
            mxtype, wirethick, wirethick1, wirethick2, wirethick3, list_area_sqft, list_no_of_storey,
            pvcProductThickness, pvcMeshSize, clProductThickness, clMeshSize;
    TextView tv_result, tv_input, tv_resultproduct, tv_resultremarks, tv_storey, tvBbdDesign,
            tvTileLength, tvTileBre, tvTileThick, tvTileJw, tvBfReultProduct, tvTtlresult, tvTtlStorey;
    /**
     * Product list currently shown in the product spinner. It is null when the brand has no
     * product step or when the brand placeholder is chosen.
     */
    String[] products;
    /**
     * Last chosen label of each spinner, stored as the displayed text. It can be a placeholder
     * such as "Select line wire thickness", and the handlers test for those placeholders
     * explicitly.
     */
    String selectedbrand, unit, selectedmx1xapp,
            selected_area, selected_lwt, selected_pwt, selectedClProductThickness, selectedClMeshSize, noroll;
    /**
     * resultproduct is the raw product label and is the key of the calculate switch. For the two
     * brands without a product step it is the brand name itself. resultproductreq is the
     * brand-prefixed name shown in the result panel.
     */
    String no_of_storey, resultproduct, resultproductreq;
    /**
     * Working numbers for every calculation, held as fields and reused between runs. result is
     * reset to 0 at the start of each calculation. The fence totals are reset inside their own
     * branches, so an earlier run's value never leaks into a new one.
     */
    double result, coverage, jointwidth, tilebreadth, tilelength, tilethickness, in_bbdheight, in_hlayer,
            in_distbwpill, in_bbdlength, in_vlayerheight, in_vlayerbwpillars,
            reqbbdlength, surfacearea, reqbbdweight, reqbbdroll, reqbbdbw, reqbbdpillar, reqClSqft, clLength, clHeight;
    Button btncalculate;
    ImageView btnShareEstimationBF, btnShareEstimation;
    RecyclerView rvTiscon, rvBfOutput, rvBfInput;
    /**
     * True while the barbed-wire add-on checkbox is ticked for the wire link product. The
     * calculate handler reads it to decide whether barbed-wire rolls are added to that output.
     */
    boolean bbdInWL;

    RadioGroup rg_bbddesign;
    /**
     * Checked design radio button. It is null when no design is checked, and the barbed-wire
     * calculation then uses the plain fence length.
     */
    RadioButton rb;
    GenericOnTouchListener onTouchListener = new GenericOnTouchListener();
    GenericOnClickListener onClickListener = new GenericOnClickListener();
    NestedScrollView sv_estimator;
    CheckBox cbClBbdOpt;

    SimpleDraweeView sdvBbdDesign;

    /**
     * Rows returned by db.gettmt. They are first used at start-up to test whether the table needs
     * seeding, then replaced by the lookup for the chosen area and storey.
     */
    ArrayList<HashMap<String, String>> tmt;

    /**
     * DecimalFormat uses the interval of the last grouping separator, so this pattern groups in
     * threes with no fraction digits. For example 1234567.6 prints as 1,234,568 and 20.5 prints as
     * 20, because the default rounding is half-even.
     */
    DecimalFormat formatter = new DecimalFormat("##,##,###");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_estimator_home, container, false);

        // The cast requires the host to be an AppCompatActivity. Any other host throws
        // ClassCastException here, before the title is set.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_estimator);
        }

        // The only handler instance in the fragment. The calculate listener captures it later for
        // the bindwire and tmt lookups.
        SQLiteHandler db = new SQLiteHandler(requireActivity());

        // Brand labels in spinner order. The "Select Brand" prompt is appended after them, and the
        // brand listener treats that prompt as no brand chosen.
        brand = new String[]{"BESTFENCE", "BESTWIRE", "BESTBUILD", "GODRY", "TATA TISCON"};

        // Fence products. The product listener shows a different input section for each of these
        // three, and the calculate handler gives each its own output branch.
        bf_subproducts = new String[]{"BARBEDWIRE", "WIRE LINK", "PVC WIRE LINK"};

        // Surface-area products plus the joint filler. Each of these gets a coverage or formula in
        // the product listener.
        bb_subproducts = new String[]{"WALL PUTTY FN", "MAXPRIME", "WALLPRIME", "MAXPRIME ER", "WAVE",
                "AQUA", "AQUA CEILING WHITE", "TILEBOND", "TILEBOND PLUS", "JOINTFILL 6"};

        // The first of these needs a second spinner choice (its application) before coverage is
        // known. The other two get a fixed coverage straight away.
        gd_subproducts = new String[]{"MAXCOAT 1X", "MAXCOAT 2X", "ROOFSHIELD"};

        // Application choices for the first coating. The listener sets coverage to 20 for the
        // first entry and 25 for the second.
        mxtype = new String[]{"Waterproof Coating", "Bonding Slurry"};

        // Area choices for the two lookup brands. They are passed through Integer.parseInt at
        // calculate time, so they must stay plain integer strings.
        list_area_sqft = new String[]{"750", "1000", "1250", "1500"};

        // Storey counts, also parsed with Integer.parseInt and passed to the same database lookups
        // as the area.
        list_no_of_storey = new String[]{"1", "2", "3"};

        // Line wire choices. Each choice limits the point wire list: 2.0 mm offers only 2.0 mm,
        // 2.2 mm offers 2.0 and 2.2 mm, and 2.5 mm offers 2.2 and 2.5 mm. That gives five pairs,
        // and these are exactly the five pairs the roll-length tables in the calculate handler
        // cover.
        wirethick = new String[]{"2.0 mm", "2.2 mm", "2.5 mm"};
        wirethick1 = new String[]{"2.0 mm"};
        wirethick2 = new String[]{"2.0 mm", "2.2 mm"};
        wirethick3 = new String[]{"2.2 mm", "2.5 mm"};

        // Wire link thickness choices. They are shown unchanged in the input list of the result
        // panel.
        clProductThickness = new String[]{
                "2.50 mm",
                "2.64 mm",
                "3.00 mm"
        };

        // Wire link mesh sizes. The result panel shows them with " inches" appended.
        clMeshSize = new String[]{
                "2x2",
                "2.5x2.5",
                "3x3",
                "3.5x3.5",
                "4x4"
        };

        // PVC variant offers a shorter thickness list than the plain wire link.
        pvcProductThickness = new String[]{
                "2.50 mm",
                "3.00 mm"
        };

        // PVC variant mesh sizes, a subset of the wire link list.
        pvcMeshSize = new String[]{
                "2x2",
                "3x3",
                "4x4"
        };


        // Every later listener dereferences these views, so each id must exist in
        // fragment_estimator_home or a NullPointerException follows while the screen is being
        // built.
        sp_brand = rootView.findViewById(R.id.sp_brand);
        sp_product = rootView.findViewById(R.id.sp_pro);
        sp_maxcoat1xtype = rootView.findViewById(R.id.sp_maxcoattype);
        sp_area = rootView.findViewById(R.id.sp_sqft);
        sp_storey = rootView.findViewById(R.id.sp_storey);
        sp_lwthickness = rootView.findViewById(R.id.sp_lwthick);
        sp_pwthickness = rootView.findViewById(R.id.sp_pwthick);
        spProductThickness = rootView.findViewById(R.id.sp_productthick);
        spMeshSize = rootView.findViewById(R.id.sp_meshsize);
        ll_subproduct = rootView.findViewById(R.id.ll_subpro);
        ll_surfinput = rootView.findViewById(R.id.ll_sqftinput);
        ll_result = rootView.findViewById(R.id.ll_rslt);
        ll_maxcoat1xtype = rootView.findViewById(R.id.ll_maxcoattype);
        ll_jointfillinput = rootView.findViewById(R.id.ll_jfinput);
        ll_tiscon_bindwire = rootView.findViewById(R.id.ll_tisc_wire);
        ll_mainlayout = rootView.findViewById(R.id.ll_mainlayout);
        ll_tisconresult = rootView.findViewById(R.id.ll_tisconresult);
        ll_barbedwireinput = rootView.findViewById(R.id.ll_bbdwireinput);
        ll_bbdhori = rootView.findViewById(R.id.ll_horizontallayer);
        ll_bbdverti = rootView.findViewById(R.id.ll_verticallayer);
        ll_bbdsub = rootView.findViewById(R.id.ll_bbdwiresubinput);
        llBfResult = rootView.findViewById(R.id.bf_result);
        llJointfillRslt = rootView.findViewById(R.id.ll_jftiledetails);
        llChainlinkInput = rootView.findViewById(R.id.ll_chainlinkinput);
        ed_surfacearea = rootView.findViewById(R.id.ed_surfarea);
        ed_tilelength = rootView.findViewById(R.id.ed_jftl);
        ed_tilebreadth = rootView.findViewById(R.id.ed_jftb);
        ed_tilethickness = rootView.findViewById(R.id.ed_jftt);
        ed_jointwidth = rootView.findViewById(R.id.ed_jfjw);
        ed_bbdlength = rootView.findViewById(R.id.ed_bbdlength);
        ed_bbdheight = rootView.findViewById(R.id.ed_bbdheight);
        ed_horizontallayer = rootView.findViewById(R.id.ed_hlayer);
        ed_distbwpill = rootView.findViewById(R.id.ed_distpill);
        ed_verticallayerheight = rootView.findViewById(R.id.ed_vlheight);
        ed_verticallayerpillar = rootView.findViewById(R.id.ed_vlbwpill);
        edClLength = rootView.findViewById(R.id.ed_cllength);
        edClheight = rootView.findViewById(R.id.ed_clheight);
        btncalculate = rootView.findViewById(R.id.btnCalc);
        btnShareEstimationBF = rootView.findViewById(R.id.btnShareEstimationBF);
        btnShareEstimation = rootView.findViewById(R.id.btnShareEstimation);
        tv_result = rootView.findViewById(R.id.tv_rslt);
        tv_input = rootView.findViewById(R.id.tv_area);
        tv_resultproduct = rootView.findViewById(R.id.tv_rsltProduct);
        tv_resultremarks = rootView.findViewById(R.id.tv_rsltremarks);
        tvBbdDesign = rootView.findViewById(R.id.tv_bbddesign);
        tv_storey = rootView.findViewById(R.id.tv_storey);
        tvTtlresult = rootView.findViewById(R.id.tv_ttlresult);
        tvTtlStorey = rootView.findViewById(R.id.tv_ttlstorey);
        tvTileLength = rootView.findViewById(R.id.tv_tilelen);
        tvTileBre = rootView.findViewById(R.id.tv_tilebre);
        tvTileThick = rootView.findViewById(R.id.tv_tilethick);
        tvTileJw = rootView.findViewById(R.id.tv_jw);
        tvBfReultProduct = rootView.findViewById(R.id.tv_bfresultpro);
        rvTiscon = rootView.findViewById(R.id.lv_tisconestimator);
        rvBfOutput = rootView.findViewById(R.id.lv_bfoutput);
        rvBfInput = rootView.findViewById(R.id.lv_bfinput);
        rg_bbddesign = rootView.findViewById(R.id.rg_design);
        sv_estimator = rootView.findViewById(R.id.sv_estimator);
        vTtlStorey = rootView.findViewById(R.id.view_ttlstorey);
        vStorey = rootView.findViewById(R.id.view_storey);
        vTtlResult = rootView.findViewById(R.id.view_ttlresult);
        vResult = rootView.findViewById(R.id.view_result);
        cbClBbdOpt = rootView.findViewById(R.id.cb_clbbdopt);
        sdvBbdDesign = rootView.findViewById(R.id.sdv_bbddesign);

        // One watcher per numeric field, each told which field it watches. Any edit hides the old
        // results and brings back the calculate button.
        ed_surfacearea.addTextChangedListener(new GenericTextWatcher(ed_surfacearea));
        ed_tilelength.addTextChangedListener(new GenericTextWatcher(ed_tilelength));
        ed_tilebreadth.addTextChangedListener(new GenericTextWatcher(ed_tilebreadth));
        ed_tilethickness.addTextChangedListener(new GenericTextWatcher(ed_tilethickness));
        ed_jointwidth.addTextChangedListener(new GenericTextWatcher(ed_jointwidth));
        ed_bbdlength.addTextChangedListener(new GenericTextWatcher(ed_bbdlength));
        ed_bbdheight.addTextChangedListener(new GenericTextWatcher(ed_bbdheight));
        ed_horizontallayer.addTextChangedListener(new GenericTextWatcher(ed_horizontallayer));
        ed_distbwpill.addTextChangedListener(new GenericTextWatcher(ed_distbwpill));
        ed_verticallayerheight.addTextChangedListener(new GenericTextWatcher(ed_verticallayerheight));
        ed_verticallayerpillar.addTextChangedListener(new GenericTextWatcher(ed_verticallayerpillar));
        edClLength.addTextChangedListener(new GenericTextWatcher(edClLength));
        edClheight.addTextChangedListener(new GenericTextWatcher(edClheight));

        // Spinners that have text fields near them get the touch listener, which closes the soft
        // keyboard when the finger lifts.
        sp_brand.setOnTouchListener(onTouchListener);
        sp_product.setOnTouchListener(onTouchListener);
        sp_maxcoat1xtype.setOnTouchListener(onTouchListener);
        sp_lwthickness.setOnTouchListener(onTouchListener);
        sp_pwthickness.setOnTouchListener(onTouchListener);
        spProductThickness.setOnTouchListener(onTouchListener);
        spMeshSize.setOnTouchListener(onTouchListener);

        // Both share buttons use one listener, which tells them apart by view id.
        btnShareEstimationBF.setOnClickListener(onClickListener);
        btnShareEstimation.setOnClickListener(onClickListener);

        // Probes the tables with the first area and storey pair. A zero bindwire value triggers
        // addbindwire and a null tmt result triggers addtmt, so the data is inserted once and
        // skipped on later launches. Any exception is only printed, so the screen still builds.
        try {
            result = db.getbindwire(750, 1);

            tmt = db.gettmt(750, 1);

            if (result == 0) {
                db.addbindwire();
                Log.d("db adding", "Adding bindwire data");
            } else {
                Log.d("check result", String.valueOf(result));
            }

            if (tmt == null) {
                db.addtmt();
                Log.d("db adding", "Adding tmt data");
            } else {
                Log.d("check tmt", String.valueOf(tmt));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Real entries come first and the prompt is appended last. Selection is then set to the
        // adapter's getCount() position. Every spinner built in this file follows the same
        // pattern, and their listeners treat the prompt text as nothing chosen.
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
        adapter.addAll(brand);
        adapter.add("Select Brand");
        adapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
        sp_brand.setAdapter(adapter);
        sp_brand.setSelection(adapter.getCount());

        // The brand listener resets the whole downstream flow: results, the calculate button and
        // every product-specific section. It then decides between a product spinner and the area
        // and storey path.
        sp_brand.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing here keeps an old result or input section from staying on screen once
                // the brand behind it has changed.
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                btncalculate.setVisibility(View.GONE);
                ll_subproduct.setVisibility(View.VISIBLE);
                ll_tiscon_bindwire.setVisibility(View.GONE);
                ll_barbedwireinput.setVisibility(View.GONE);
                ll_maxcoat1xtype.setVisibility(View.GONE);
                ll_jointfillinput.setVisibility(View.GONE);
                llChainlinkInput.setVisibility(View.GONE);

                // Uses getActivity() without a null check, so it must only run while the fragment
                // is attached. Spinner callbacks fire while the view exists, which satisfies that.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ll_mainlayout.getWindowToken(), 0);

                selectedbrand = adapterView.getItemAtPosition(i).toString();

                // Built before the switch so the three product-list brands can share it. Each
                // fills it with its own list plus a "Select Product" prompt.
                CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                adapter1.setDropDownViewResource(R.layout.item_spinner_drop_down);

                switch (selectedbrand) {
                    case "BESTBUILD":
                        products = bb_subproducts;
                        adapter1.addAll(products);
                        adapter1.add("Select Product");
                        sp_product.setAdapter(adapter1);
                        sp_product.setSelection(adapter1.getCount());
                        break;
                    case "BESTFENCE":
                        products = bf_subproducts;
                        adapter1.addAll(products);
                        adapter1.add("Select Product");
                        sp_product.setAdapter(adapter1);
                        sp_product.setSelection(adapter1.getCount());
                        break;
                    case "GODRY":
                        products = gd_subproducts;
                        adapter1.addAll(products);
                        adapter1.add("Select Product");
                        sp_product.setAdapter(adapter1);
                        sp_product.setSelection(adapter1.getCount());
                        break;
                    // Neither of these two brands has a product step. resultproduct becomes the
                    // brand name, so the calculate switch goes straight to the brand's case. The
                    // area spinner is refilled and the product and surface-input sections are
                    // hidden.
                    case "BESTWIRE":
                    case "TATA TISCON":
                        products = null;
                        resultproduct = selectedbrand;
                        resultproductreq = selectedbrand;
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));

                        CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter2.addAll(list_area_sqft);
                        adapter2.add("Select surface area (sq.ft.)");
                        adapter2.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        sp_area.setAdapter(adapter2);
                        sp_area.setSelection(adapter2.getCount());

                        ll_subproduct.setVisibility(View.GONE);
                        ll_surfinput.setVisibility(View.GONE);
                        ll_tiscon_bindwire.setVisibility(View.VISIBLE);
                        break;
                    // Placeholder chosen: no product list applies, so only the product section is
                    // hidden. All other sections were already hidden above.
                    case "Select Brand":
                        products = null;
                        ll_subproduct.setVisibility(View.GONE);
                        break;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The product listener first shows the free-text surface input and hides every specialised
        // section. Each case then states the display name, the remark, and either a coverage value
        // or the extra section it needs.
        sp_product.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_surfinput.setVisibility(View.VISIBLE);
                llBfResult.setVisibility(View.GONE);
                ll_result.setVisibility(View.GONE);
                ll_maxcoat1xtype.setVisibility(View.GONE);
                ll_jointfillinput.setVisibility(View.GONE);
                ll_barbedwireinput.setVisibility(View.GONE);
                llChainlinkInput.setVisibility(View.GONE);

                // Resets the wire link add-on and the area text so values from another product are
                // not reused. Clearing the text also fires the watcher, which shows the calculate
                // button.
                cbClBbdOpt.setChecked(false);
                ed_surfacearea.getText().clear();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ll_mainlayout.getWindowToken(), 0);

                resultproduct = parent.getItemAtPosition(position).toString();

                // For the plain surface products the calculate handler divides area by coverage.
                // For example, 560 sq.ft. of the first product with coverage 28 gives 20 kg, and
                // 300 sq.ft. of a product with coverage 3 gives 100 kg.
                switch (resultproduct) {
                    // Prompt chosen: the button and the area field are hidden, so nothing can be
                    // calculated without a product.
                    case "Select Product":
                        btncalculate.setVisibility(View.GONE);

                        ll_surfinput.setVisibility(View.GONE);
                        break;
                    case "WALL PUTTY FN":
                        resultproductreq = "BESTBUILD WALL PUTTY FN";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));
                        coverage = 28;
                        unit = "kg";
                        break;
                    case "MAXPRIME":
                        resultproductreq = "BESTBUILD MAXPRIME";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 120;
                        unit = "litre";
                        break;
                    case "WALLPRIME":
                        resultproductreq = "BESTBUILD WALLPRIME";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 100;
                        unit = "litre";
                        break;
                    case "MAXPRIME ER":
                        resultproductreq = "BESTBUILD MAXPRIME ER";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 100;
                        unit = "litre";
                        break;
                    case "WAVE":
                        resultproductreq = "BESTBUILD WAVE";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 115;
                        unit = "litre";
                        break;
                    case "AQUA":
                        resultproductreq = "BESTBUILD AQUA";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 260;
                        unit = "litre";
                        break;
                    case "AQUA CEILING WHITE":
                        resultproductreq = "BESTBUILD AQUA CEILING WHITE";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqsc));
                        coverage = 220;
                        unit = "litre";
                        break;
                    case "TILEBOND":
                        resultproductreq = "BESTBUILD TILEBOND";
                        tv_resultremarks.setText("Approx. material requirement at 3 mm thickness when using a thin-bed trowel");
                        coverage = 3;
                        unit = "kg";
                        break;
                    case "TILEBOND PLUS":
                        resultproductreq = "BESTBUILD TILEBOND PLUS";
                        tv_resultremarks.setText("Approx. material requirement at 3 mm thickness when using a thin-bed trowel");
                        coverage = 3;
                        unit = "kg";
                        break;
                    // No coverage is set in this case. The calculate handler uses its own formula
                    // built from the tile dimensions in the joint fill section shown here.
                    case "JOINTFILL 6":
                        resultproductreq = "BESTBUILD JOINTFILL 6";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));
                        ll_jointfillinput.setVisibility(View.VISIBLE);
                        unit = "kg";
                        break;
                    case "MAXCOAT 2X":
                        resultproductreq = "GODRY MAXCOAT 2X";
                        tv_resultremarks.setText("Approx. material requirement at 2 mm thickness");
                        coverage = 6;
                        unit = "kg";
                        break;
                    // Coverage depends on the application, so the application spinner is rebuilt
                    // and the button stays hidden until its listener sees a real choice.
                    case "MAXCOAT 1X":
                        resultproductreq = "GODRY MAXCOAT 1X";

                        CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter2.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        adapter2.addAll(mxtype);
                        adapter2.add("Select application");
                        sp_maxcoat1xtype.setAdapter(adapter2);
                        sp_maxcoat1xtype.setSelection(adapter2.getCount());

                        unit = "litre";
                        ll_maxcoat1xtype.setVisibility(View.VISIBLE);
                        btncalculate.setVisibility(View.GONE);
                        break;
                    case "ROOFSHIELD":
                        resultproductreq = "GODRY ROOFSHIELD";
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqdc));
                        coverage = 10;
                        unit = "litre";
                        break;
                    // The fence products replace the area field with their own inputs. Here the
                    // line wire spinner starts the chain: line wire, then point wire, then design,
                    // then the calculate button.
                    case "BARBEDWIRE":
                        resultproductreq = "BESTFENCE BARBEDWIRE";
                        ll_surfinput.setVisibility(View.GONE);
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));
                        ll_barbedwireinput.setVisibility(View.VISIBLE);

                        CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter1.addAll(wirethick);
                        adapter1.add("Select line wire thickness");
                        adapter1.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        sp_lwthickness.setAdapter(adapter1);
                        sp_lwthickness.setSelection(adapter1.getCount());

                        btncalculate.setVisibility(View.GONE);
                        break;
                    // The wire link shows thickness and mesh spinners plus the barbed-wire add-on
                    // checkbox. The button appears once both spinners hold real values or the
                    // checkbox changes state.
                    case "WIRE LINK":
                        resultproductreq = "BESTFENCE WIRE LINK";
                        ll_surfinput.setVisibility(View.GONE);
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));

                        cbClBbdOpt.setVisibility(View.VISIBLE);
                        llChainlinkInput.setVisibility(View.VISIBLE);

                        CustomSpinnerAdapter adapter3 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter3.addAll(clProductThickness);
                        adapter3.add("Select product thickness");
                        adapter3.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        spProductThickness.setAdapter(adapter3);
                        spProductThickness.setSelection(adapter3.getCount());

                        CustomSpinnerAdapter adapter4 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter4.addAll(clMeshSize);
                        adapter4.add("Select mesh size (inches)");
                        adapter4.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        spMeshSize.setAdapter(adapter4);
                        spMeshSize.setSelection(adapter4.getCount());
                        break;
                    // Same inputs as the plain wire link except the add-on checkbox. The checkbox
                    // is hidden here, so the PVC branch of the calculate handler never reads
                    // bbdInWL.
                    case "PVC WIRE LINK":
                        resultproductreq = "BESTFENCE PVC WIRE LINK";
                        ll_surfinput.setVisibility(View.GONE);
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req));

                        cbClBbdOpt.setVisibility(View.GONE);
                        llChainlinkInput.setVisibility(View.VISIBLE);

                        CustomSpinnerAdapter adapter5 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter5.addAll(pvcProductThickness);
                        adapter5.add("Select product thickness");
                        adapter5.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        spProductThickness.setAdapter(adapter5);
                        spProductThickness.setSelection(adapter5.getCount());

                        CustomSpinnerAdapter adapter6 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                        adapter6.addAll(pvcMeshSize);
                        adapter6.add("Select mesh size (inches)");
                        adapter6.setDropDownViewResource(R.layout.item_spinner_drop_down);
                        spMeshSize.setAdapter(adapter6);
                        spMeshSize.setSelection(adapter6.getCount());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // The button is shown only when both thickness and mesh hold real values. It reads the
        // mesh field, which the mesh listener sets.
        spProductThickness.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                selectedClProductThickness = parent.getItemAtPosition(position).toString();

                if (!selectedClProductThickness.equals("Select product thickness") && !selectedClMeshSize.equals("Select mesh size (inches)")) {
                    btncalculate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A new mesh size also clears the length and height fields. The next calculation must
        // therefore be entered again for the new mesh.
        spMeshSize.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edClLength.getText().clear();
                edClheight.getText().clear();
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                selectedClMeshSize = parent.getItemAtPosition(position).toString();

                // Same two-placeholder test as the thickness listener. Whichever of the two
                // spinners is set last is the one that shows the button.
                if (!selectedClProductThickness.equals("Select product thickness") && !selectedClMeshSize.equals("Select mesh size (inches)")) {
                    btncalculate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Ticking adds the barbed-wire section (line and point wire spinners) to the wire link
        // inputs and sets bbdInWL. Unticking hides it again. In both states the button is shown at
        // once, and the old fence result is hidden.
        cbClBbdOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llBfResult.setVisibility(View.GONE);
                btncalculate.setVisibility(View.VISIBLE);
                if (isChecked) {
                    CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                    adapter1.addAll(wirethick);
                    adapter1.add("Select line wire thickness");
                    adapter1.setDropDownViewResource(R.layout.item_spinner_drop_down);
                    sp_lwthickness.setAdapter(adapter1);
                    sp_lwthickness.setSelection(adapter1.getCount());

                    ll_barbedwireinput.setVisibility(View.VISIBLE);
                    bbdInWL = true;
                } else {
                    ll_barbedwireinput.setVisibility(View.GONE);
                    bbdInWL = false;
                }
            }
        });

        // Sets the coverage the first coating was waiting for and appends the application to the
        // remark. For example, 500 sq.ft. gives 25 litres at coverage 20 and 20 litres at coverage
        // 25.
        sp_maxcoat1xtype.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                selectedmx1xapp = parent.getItemAtPosition(position).toString();

                switch (selectedmx1xapp) {
                    case "Waterproof Coating":
                        btncalculate.setVisibility(View.VISIBLE);
                        tv_resultremarks.setText(getResources().getString(R.string.approx_reqdc) + " - " + selectedmx1xapp);
                        coverage = 20;
                        break;
                    case "Bonding Slurry":
                        btncalculate.setVisibility(View.VISIBLE);
                        tv_resultremarks.setText(getResources().getString(R.string.approx_req) + " - " + selectedmx1xapp);
                        coverage = 25;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each real area choice rebuilds the storey spinner at its prompt. The button stays in
        // whatever state it had until the storey listener runs.
        sp_area.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                selected_area = parent.getItemAtPosition(position).toString();

                if (selected_area.equals("Select surface area (sq.ft.)")) {
                    sp_storey.setVisibility(View.GONE);
                } else {
                    CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                    adapter1.addAll(list_no_of_storey);
                    adapter1.add("Select no. of storey");
                    adapter1.setDropDownViewResource(R.layout.item_spinner_drop_down);
                    sp_storey.setAdapter(adapter1);
                    sp_storey.setSelection(adapter1.getCount());
                    sp_storey.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both lookup brands are calculated only once a real storey is chosen. That guarantees the
        // Integer.parseInt calls on area and storey get digits.
        sp_storey.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                no_of_storey = parent.getItemAtPosition(position).toString();

                if (no_of_storey.equals("Select no. of storey")) {
                    btncalculate.setVisibility(View.GONE);
                } else {
                    btncalculate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // A new line wire choice hides everything below it: the point wire sub-inputs, the design
        // layers and the button. It then offers only the point wire thicknesses allowed for that
        // line wire.
        sp_lwthickness.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                selected_lwt = parent.getItemAtPosition(position).toString();

                CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(requireContext(), R.layout.item_estimator_spinner);
                adapter1.setDropDownViewResource(R.layout.item_spinner_drop_down);

                sp_pwthickness.setVisibility(View.VISIBLE);
                ll_bbdsub.setVisibility(View.GONE);
                btncalculate.setVisibility(View.GONE);
                ll_bbdverti.setVisibility(View.GONE);
                ll_bbdhori.setVisibility(View.GONE);
                switch (selected_lwt) {
                    case "Select line wire thickness":
                        sp_pwthickness.setVisibility(View.GONE);
                        btncalculate.setVisibility(View.GONE);
                        break;
                    case "2.0 mm":
                        adapter1.addAll(wirethick1);
                        adapter1.add("Select point wire thickness");
                        sp_pwthickness.setAdapter(adapter1);
                        sp_pwthickness.setSelection(adapter1.getCount());
                        break;
                    case "2.2 mm":
                        adapter1.addAll(wirethick2);
                        adapter1.add("Select point wire thickness");
                        sp_pwthickness.setAdapter(adapter1);
                        sp_pwthickness.setSelection(adapter1.getCount());
                        break;
                    case "2.5 mm":
                        adapter1.addAll(wirethick3);
                        adapter1.add("Select point wire thickness");
                        sp_pwthickness.setAdapter(adapter1);
                        sp_pwthickness.setSelection(adapter1.getCount());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A new point wire choice clears the design radio group and the length and height fields.
        // clearCheck fires the radio listener with no id, which also hides the layer inputs and
        // the design image.
        sp_pwthickness.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_pwt = parent.getItemAtPosition(position).toString();
                ll_result.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                ll_bbdverti.setVisibility(View.GONE);
                ll_bbdhori.setVisibility(View.GONE);
                rg_bbddesign.clearCheck();

                btncalculate.setVisibility(View.GONE);

                ed_bbdlength.getText().clear();
                ed_bbdheight.getText().clear();

                // For barbed wire a real point wire unlocks the length, height and design inputs.
                // For the wire link add-on it only unlocks the button, because length and height
                // come from the wire link fields.
                if (!selected_pwt.equals("Select point wire thickness") && resultproduct.equals("BARBEDWIRE")) {
                    btncalculate.setVisibility(View.VISIBLE);
                    ll_bbdsub.setVisibility(View.VISIBLE);
                } else if (!selected_pwt.equals("Select point wire thickness") && resultproduct.equals("WIRE LINK")) {
                    btncalculate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Records the checked design and shows the layer inputs it needs. Designs A and B use
        // horizontal layers only, while C, D and E also need the vertical layer fields.
        rg_bbddesign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After clearCheck the id is -1, and View.findViewById returns null for that, so
                // rb becomes null and the else branch hides the design inputs.
                rb = group.findViewById(checkedId);
                llBfResult.setVisibility(View.GONE);
                btncalculate.setVisibility(View.VISIBLE);

                ed_horizontallayer.getText().clear();
                ed_distbwpill.getText().clear();
                ed_verticallayerheight.getText().clear();
                ed_verticallayerpillar.getText().clear();

                if (rb != null) {
                    sdvBbdDesign.setVisibility(View.VISIBLE);
                    ll_bbdhori.setVisibility(View.VISIBLE);
                    switch (rb.getId()) {
                        case R.id.rb_des_a:
                            ll_bbdverti.setVisibility(View.GONE);
                            sdvBbdDesign.setActualImageResource(R.drawable.design_a);
                            break;
                        case R.id.rb_des_b:
                            ll_bbdverti.setVisibility(View.GONE);
                            sdvBbdDesign.setActualImageResource(R.drawable.design_b);
                            break;
                        case R.id.rb_des_c:
                            ll_bbdverti.setVisibility(View.VISIBLE);
                            sdvBbdDesign.setActualImageResource(R.drawable.design_c);
                            break;
                        case R.id.rb_des_d:
                            ll_bbdverti.setVisibility(View.VISIBLE);
                            sdvBbdDesign.setActualImageResource(R.drawable.design_d);
                            break;
                        case R.id.rb_des_e:
                            ll_bbdverti.setVisibility(View.VISIBLE);
                            sdvBbdDesign.setActualImageResource(R.drawable.design_e);
                            break;
                    }

                } else {
                    sdvBbdDesign.setVisibility(View.GONE);
                    ll_bbdhori.setVisibility(View.GONE);
                    ll_bbdverti.setVisibility(View.GONE);
                }
            }
        });

        // The calculate handler branches on resultproduct. It first resets the shared layout to
        // the single-result form; the fence and lookup cases then swap in their own panels.
        btncalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ll_mainlayout.getWindowToken(), 0);

                // Zeroed so a failed parse in the surface branches does not show the previous
                // run's value.
                result = 0;
                vTtlStorey.setVisibility(View.GONE);
                vStorey.setVisibility(View.GONE);
                tvTtlStorey.setVisibility(View.GONE);
                tv_storey.setVisibility(View.GONE);
                vResult.setVisibility(View.VISIBLE);
                vTtlResult.setVisibility(View.VISIBLE);
                tvTtlresult.setVisibility(View.VISIBLE);
                tv_result.setVisibility(View.VISIBLE);

                llJointfillRslt.setVisibility(View.GONE);
                // The button hides after each run and comes back on the next edit or selection, so
                // one set of inputs gives one result.
                btncalculate.setVisibility(View.GONE);
                ll_tisconresult.setVisibility(View.GONE);
                llBfResult.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                tv_resultproduct.setText(resultproductreq);

                switch (resultproduct) {
                    // Reads the kg value for the chosen area and storey from the database and
                    // formats it with the grouped integer formatter.
                    case "BESTWIRE":
                        vStorey.setVisibility(View.VISIBLE);
                        vTtlStorey.setVisibility(View.VISIBLE);
                        tv_storey.setVisibility(View.VISIBLE);
                        tvTtlStorey.setVisibility(View.VISIBLE);
                        tv_input.setText(selected_area + " sq.ft.");
                        tv_storey.setText(no_of_storey + " nos");
                        unit = "kg";
                        result = db.getbindwire(Integer.parseInt(selected_area), Integer.parseInt(no_of_storey));
                        tv_result.setText(formatter.format(result) + " " + unit);
                        break;
                    case "WALL PUTTY FN":
                    case "WALLPRIME":
                    case "MAXPRIME ER":
                    case "WAVE":
                    case "AQUA":
                    case "AQUA CEILING WHITE":
                    case "TILEBOND":
                    case "TILEBOND PLUS":
                    case "MAXCOAT 2X":
                    case "MAXCOAT 1X":
                    case "ROOFSHIELD":
                    case "MAXPRIME":
                        // A non-numeric area leaves result at 0 and hides the panel. The
                        // formatting below still runs and sets the text of the hidden view.
                        try {
                            surfacearea = Double.parseDouble(ed_surfacearea.getText().toString().trim());
                            result = surfacearea / coverage;

                            tv_input.setText(formatter.format(surfacearea) + " sq.ft.");
                        } catch (Exception e) {
                            ll_result.setVisibility(View.GONE);
                            Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                        }

                        String finalresult;

                        // Values above 1 print as grouped integers. Others keep up to two
                        // decimals, and because the pattern needs no integer digit 0.456 prints as
                        // .46.
                        if (result > 1) {
                            finalresult = formatter.format(result);
                        } else if (result > 0 || result < 1) {
                            DecimalFormat dec = new DecimalFormat("##.##");
                            finalresult = dec.format(result);
                        } else {
                            finalresult = String.valueOf(result);
                        }
                        tv_result.setText(finalresult + " " + unit);
                        break;
                    // The joint fill amount comes from the tile length L, breadth B, thickness T
                    // and joint width J together with the surface area. The formula is (L + B) × T
                    // × J × 1.8 × 0.0929038 × area / ((L + J) × (B + J)).
                    case "JOINTFILL 6":

                        try {
                            llJointfillRslt.setVisibility(View.VISIBLE);
                            surfacearea = Double.parseDouble(ed_surfacearea.getText().toString().trim());

                            tilelength = Double.parseDouble(ed_tilelength.getText().toString().trim());
                            tilebreadth = Double.parseDouble(ed_tilebreadth.getText().toString().trim());
                            tilethickness = Double.parseDouble(ed_tilethickness.getText().toString().trim());
                            jointwidth = Double.parseDouble(ed_jointwidth.getText().toString().trim());

                            tvTileLength.setText(formatter.format(tilelength) + " mm");
                            tvTileBre.setText(formatter.format(tilebreadth) + " mm");
                            tvTileThick.setText(formatter.format(tilethickness) + " mm");
                            tvTileJw.setText(formatter.format(jointwidth) + " mm");

                            tv_input.setText(formatter.format(surfacearea) + " sq.ft.");

                            // Example: 600 × 600 mm tiles, 10 mm thick, 3 mm joints over 100
                            // sq.ft. give 602016.6 / 363609, about 1.66, which is shown as 2 kg.
                            result = ((tilelength + tilebreadth) * tilethickness * jointwidth * 1.8 * 0.0929038 * surfacearea) / ((tilelength + jointwidth) * (tilebreadth + jointwidth));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                        }

                        String finalresultjf;
                        if (result > 1) {
                            finalresultjf = formatter.format(result);
                        } else if ((result > 0) || (result < 1)) {
                            DecimalFormat dec = new DecimalFormat("##.##");
                            finalresultjf = dec.format(result);
                        } else {
                            finalresultjf = String.valueOf(result);
                        }

                        tv_result.setText(finalresultjf + " " + unit);
                        break;
                    // Barbed wire parses length and height, builds the input list shown to the
                    // user, then works out total wire length, rolls and binding wire. Any parse
                    // failure hides the fence panel and shows a toast.
                    case "BARBEDWIRE":
                        tvBfReultProduct.setText("BESTFENCE BARBEDWIRE");

                        ll_result.setVisibility(View.GONE);
                        llBfResult.setVisibility(View.VISIBLE);

                        // The fence totals are zeroed first because they are fields, and a design
                        // branch that fails leaves them at these values.
                        reqbbdlength = 0;
                        reqbbdroll = 0;
                        reqbbdweight = 0;
                        reqbbdpillar = 0;
                        reqbbdbw = 0;

                        try {
                            in_bbdlength = Double.parseDouble(ed_bbdlength.getText().toString().trim());
                            in_bbdheight = Double.parseDouble(ed_bbdheight.getText().toString().trim());

                            List<String> fenceLabels = new ArrayList<>();
                            List<String> fenceValues = new ArrayList<>();

                            fenceLabels.add("Line wire thickness");
                            fenceLabels.add("Point wire thickness");
                            fenceLabels.add("Total Length");
                            fenceLabels.add("Height");

                            fenceValues.add(selected_lwt);
                            fenceValues.add(selected_pwt);
                            fenceValues.add(in_bbdlength + " feet");
                            fenceValues.add(in_bbdheight + " feet");

                            // With no design chosen the wire length is simply the fence length.
                            if (rb == null) {
                                reqbbdlength = Double.parseDouble(ed_bbdlength.getText().toString().trim());
                            } else {
                                try {
                                    in_hlayer = Double.parseDouble(ed_horizontallayer.getText().toString().trim());
                                    in_distbwpill = Double.parseDouble(ed_distbwpill.getText().toString().trim());

                                    fenceLabels.add("Horizontal layer");
                                    fenceLabels.add("Distance between pillars");

                                    fenceValues.add(in_hlayer + " nos");
                                    fenceValues.add(in_distbwpill + " nos");

                                    // Pillar count is length over spacing. For example, 100 ft at
                                    // 10 ft spacing gives 10, which the later designs multiply by.
                                    reqbbdpillar = (in_bbdlength / in_distbwpill);

                                    switch (rb.getId()) {
                                        case R.id.rb_des_a:
                                            // Design A: one run per horizontal layer. For example,
                                            // 100 ft with 4 layers needs 400 ft.
                                            reqbbdlength = (in_bbdlength * in_hlayer);
                                            break;
                                        case R.id.rb_des_b:
                                            // Design B adds two diagonals per pillar bay. With
                                            // height 6 and spacing 10 each is sqrt(36 + 100) ≈
                                            // 11.66, so 400 + 11.66 × 2 × 10 ≈ 633 ft.
                                            reqbbdlength = (in_bbdlength * in_hlayer) + (Math.sqrt((in_bbdheight * in_bbdheight) + (in_distbwpill * in_distbwpill)) * 2 * reqbbdpillar);
                                            break;
                                        case R.id.rb_des_c:
                                            try {
                                                in_vlayerheight = Double.parseDouble(ed_verticallayerheight.getText().toString().trim());
                                                in_vlayerbwpillars = Double.parseDouble(ed_verticallayerpillar.getText().toString().trim());

                                                fenceLabels.add("Vertical layer height");
                                                fenceLabels.add("Vertical layer between pillars");

                                                fenceValues.add(in_vlayerheight + " feet");
                                                fenceValues.add(in_vlayerbwpillars + " nos");

                                                // Design C adds, per pillar, the vertical runs plus
                                                // the spacing. For example, 2 vertical layers of 6
                                                // ft at spacing 10 give 400 + (12 + 10) × 10 = 620
                                                // ft.
                                                reqbbdlength = ((in_bbdlength * in_hlayer) + ((in_vlayerbwpillars * in_vlayerheight) + in_distbwpill) * reqbbdpillar);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                llBfResult.setVisibility(View.GONE);
                                                Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case R.id.rb_des_d:
                                            try {
                                                in_vlayerheight = Double.parseDouble(ed_verticallayerheight.getText().toString().trim());
                                                in_vlayerbwpillars = Double.parseDouble(ed_verticallayerpillar.getText().toString().trim());

                                                fenceLabels.add("Vertical layer height");
                                                fenceLabels.add("Vertical layer between pillars");

                                                fenceValues.add(in_vlayerheight + " feet");
                                                fenceValues.add(in_vlayerbwpillars + " nos");

                                                // Design D adds only the vertical runs per pillar.
                                                // The same inputs give 400 + 12 × 10 = 520 ft.
                                                reqbbdlength = ((in_bbdlength * in_hlayer) + (in_vlayerbwpillars * in_vlayerheight) * reqbbdpillar);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                llBfResult.setVisibility(View.GONE);
                                                Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                        case R.id.rb_des_e:
                                            try {
                                                in_vlayerheight = Double.parseDouble(ed_verticallayerheight.getText().toString().trim());
                                                in_vlayerbwpillars = Double.parseDouble(ed_verticallayerpillar.getText().toString().trim());

                                                fenceLabels.add("Vertical layer height");
                                                fenceLabels.add("Vertical layer between pillars");

                                                fenceValues.add(in_vlayerheight + " feet");
                                                fenceValues.add(in_vlayerbwpillars + " nos");

                                                // Design E is design D plus one diagonal per pillar.
                                                // The same inputs give 520 + 11.66 × 10 ≈ 637 ft.
                                                reqbbdlength = ((in_bbdlength * in_hlayer) + (in_vlayerbwpillars * in_vlayerheight) * reqbbdpillar + Math.sqrt((in_bbdheight * in_bbdheight) + (in_distbwpill * in_distbwpill)) * reqbbdpillar);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                llBfResult.setVisibility(View.GONE);
                                                Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    llBfResult.setVisibility(View.GONE);
                                    Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                                }
                            }

                            // Rolls are wire length over the length per roll for each of the five
                            // allowed thickness pairs. For example, 620 ft at 2.0/2.0 is 620 / 990
                            // ≈ 0.63 roll.
                            if ((selected_lwt.equals("2.0 mm")) && (selected_pwt.equals("2.0 mm"))) {
                                reqbbdroll = reqbbdlength / 990;
                                reqbbdweight = reqbbdroll * 30;

                            } else if ((selected_lwt.equals("2.2 mm")) && (selected_pwt.equals("2.0 mm"))) {
                                reqbbdroll = reqbbdlength / 870;
                                reqbbdweight = reqbbdroll * 30;

                            } else if ((selected_lwt.equals("2.2 mm")) && (selected_pwt.equals("2.2 mm"))) {
                                reqbbdroll = reqbbdlength / 825;
                                reqbbdweight = reqbbdroll * 30;

                            } else if ((selected_lwt.equals("2.5 mm")) && (selected_pwt.equals("2.2 mm"))) {
                                reqbbdroll = reqbbdlength / 690;
                                reqbbdweight = reqbbdroll * 30;

                            } else if ((selected_lwt.equals("2.5 mm")) && (selected_pwt.equals("2.5 mm"))) {
                                reqbbdroll = reqbbdlength / 720;
                                reqbbdweight = reqbbdroll * 35;
                            }

                            // Binding wire is a third of the roll count in kg. For example, 0.63
                            // rolls gives about .21 kg.
                            reqbbdbw = (reqbbdroll / 3);

                            // A part roll on a non-empty fence is rounded up to one roll. Larger
                            // counts use the integer formatter, so 2.6 rolls shows as 3.
                            if ((reqbbdroll < 1) && (reqbbdlength > 0)) {
                                noroll = "1";
                            } else {
                                noroll = formatter.format(reqbbdroll);
                            }

                            DecimalFormat dec = new DecimalFormat("##.##");
                            String boundbywire = dec.format(reqbbdbw);

                            String[] fenceLabelsArray = new String[]{"Length of fence", "Number of roll", "BESTWIRE"};
                            String[] fenceValuesArray = new String[]{formatter.format(reqbbdlength) + " feet", noroll + " nos", boundbywire + " kg"};

                            // The upper list echoes the inputs, including the optional layer rows.
                            // The lower list shows the three computed totals.
                            CustomRecyclerAdapter adapter1 = new CustomRecyclerAdapter(fenceLabels, fenceValues);
                            rvBfInput.setHasFixedSize(true);
                            rvBfInput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfInput.setAdapter(adapter1);

                            CustomRecyclerAdapter adapter2 = new CustomRecyclerAdapter(fenceLabelsArray, fenceValuesArray);
                            rvBfOutput.setHasFixedSize(true);
                            rvBfOutput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfOutput.setAdapter(adapter2);

                        } catch (Exception e) {
                            e.printStackTrace();
                            llBfResult.setVisibility(View.GONE);
                            Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                        }

                        // Scrolls so the fence panel, at the bottom of the form, comes into view.
                        sv_estimator.scrollTo(0, sv_estimator.getBottom());
                        break;
                    // The wire link area is length times height, and binding wire is that area
                    // over 4000. For example, 200 × 6 ft gives 1200 sq.ft. and .3 kg.
                    case "WIRE LINK":
                        tvBfReultProduct.setText("BESTFENCE WIRE LINK");
                        ll_result.setVisibility(View.GONE);
                        llBfResult.setVisibility(View.VISIBLE);

                        reqbbdbw = 0;
                        clHeight = 0;
                        clLength = 0;
                        reqbbdweight = 0;
                        reqbbdroll = 0;
                        // Local rather than a field, so it starts at 0 on every run and only the
                        // add-on path changes it.
                        double reqbbdfencelength = 0;

                        List<String> fenceLabels = new ArrayList<>();
                        List<String> fenceValues = new ArrayList<>();
                        List<String> btwLabel = new ArrayList<>();
                        List<String> btwValue = new ArrayList<>();

                        try {
                            clLength = Double.parseDouble(edClLength.getText().toString().trim());
                            clHeight = Double.parseDouble(edClheight.getText().toString().trim());

                            reqClSqft = clLength * clHeight;
                            reqbbdbw = reqClSqft / 4000;

                            DecimalFormat dec = new DecimalFormat("##.##");
                            String boundbywire = dec.format(reqbbdbw);

                            fenceLabels.addAll(Arrays.asList("Thickness", "Mesh size", "Total Length", "Height"));
                            fenceValues.addAll(Arrays.asList(selectedClProductThickness, selectedClMeshSize + " inches", formatter.format(clLength) + " feet", formatter.format(clHeight) + " feet"));

                            btwLabel.add("BESTFENCE WIRE LINK");
                            btwValue.add(formatter.format(reqClSqft) + " sq.ft.");

                            // With the add-on ticked, barbed wire is also counted. The fence
                            // length is multiplied by 3 below 6 ft of height, by 4 from 6 to 12
                            // ft, and by 5 above 12 ft.
                            if (bbdInWL) {
                                fenceLabels.add("Line wire thickness");
                                fenceLabels.add("Point wire thickness");

                                fenceValues.add(selected_lwt);
                                fenceValues.add(selected_pwt);

                                if (clHeight < 6) {
                                    reqbbdfencelength = clLength * 3;
                                } else if ((clHeight >= 6) && (clHeight <= 12)) {
                                    reqbbdfencelength = clLength * 4;
                                } else if (clHeight > 12) {
                                    reqbbdfencelength = clLength * 5;
                                }

                                // Uses the same per-roll lengths as the barbed-wire product. For
                                // example, 200 ft at 6 ft height is 800 ft, and at 2.2/2.2 that is
                                // 800 / 825 ≈ 0.97, shown as 1 roll.
                                if ((selected_lwt.equals("2.0 mm")) && (selected_pwt.equals("2.0 mm"))) {
                                    reqbbdroll = reqbbdfencelength / 990;
                                } else if ((selected_lwt.equals("2.2 mm")) && (selected_pwt.equals("2.0 mm"))) {
                                    reqbbdroll = reqbbdfencelength / 870;
                                } else if ((selected_lwt.equals("2.2 mm")) && (selected_pwt.equals("2.2 mm"))) {
                                    reqbbdroll = reqbbdfencelength / 825;
                                } else if ((selected_lwt.equals("2.5 mm")) && (selected_pwt.equals("2.2 mm"))) {
                                    reqbbdroll = reqbbdfencelength / 690;
                                } else if ((selected_lwt.equals("2.5 mm")) && (selected_pwt.equals("2.5 mm"))) {
                                    reqbbdroll = reqbbdfencelength / 720;
                                }

                                Log.d("test", reqbbdroll + " " + reqbbdfencelength);

                                if ((reqbbdroll < 1) && (reqbbdfencelength > 0)) {
                                    noroll = "1";
                                } else {
                                    noroll = formatter.format(reqbbdroll);
                                }

                                // With the add-on, its three rows follow the wire link area row in
                                // the output. Without it only the binding wire row follows.
                                String[] fenceLabelsArray = new String[]{"Length of fence", "Number of roll", "BESTWIRE"};
                                String[] fenceValuesArray = new String[]{formatter.format(reqbbdfencelength) + " feet", noroll + " nos", boundbywire + " kg"};

                                btwLabel.addAll(Arrays.asList(fenceLabelsArray));
                                btwValue.addAll(Arrays.asList(fenceValuesArray));
                            } else {
                                btwLabel.add("BESTWIRE");
                                btwValue.add(boundbywire + " kg");
                            }

                            // Initializing adapter as per view
                            CustomRecyclerAdapter adapter1 = new CustomRecyclerAdapter(fenceLabels, fenceValues);
                            rvBfInput.setHasFixedSize(true);
                            rvBfInput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfInput.setAdapter(adapter1);

                            CustomRecyclerAdapter adapter2 = new CustomRecyclerAdapter(btwLabel, btwValue);
                            rvBfOutput.setHasFixedSize(true);
                            rvBfOutput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfOutput.setAdapter(adapter2);

                        } catch (Exception e) {
                            e.printStackTrace();
                            llBfResult.setVisibility(View.GONE);
                            Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                        }
                        break;
                    // The tabular lookup hides the single value row and keeps the area and storey
                    // rows. It fills the recycler with the rows gettmt returns for that pair.
                    case "TATA TISCON":
                        tv_resultremarks.setText(getResources().getString(R.string.requirement_based));
                        vStorey.setVisibility(View.VISIBLE);
                        vTtlStorey.setVisibility(View.VISIBLE);
                        tv_storey.setVisibility(View.VISIBLE);
                        tvTtlStorey.setVisibility(View.VISIBLE);

                        vTtlResult.setVisibility(View.GONE);
                        vResult.setVisibility(View.GONE);
                        tv_result.setVisibility(View.GONE);
                        tvTtlresult.setVisibility(View.GONE);
                        tv_input.setText(selected_area + " sq.ft.");
                        tv_storey.setText(no_of_storey + " nos");

                        ll_tisconresult.setVisibility(View.VISIBLE);
                        tmt = db.gettmt(Integer.parseInt(selected_area), Integer.parseInt(no_of_storey));

                        CustomRecyclerAdapter adapter = new CustomRecyclerAdapter(tmt);
                        rvTiscon.setHasFixedSize(true);
                        rvTiscon.setLayoutManager(new LinearLayoutManager(requireContext()));
                        rvTiscon.setAdapter(adapter);
                        break;
                    // The PVC variant has the same area and binding-wire arithmetic as the wire
                    // link without the barbed-wire add-on. Its output always has exactly two rows.
                    case "PVC WIRE LINK":

                        tvBfReultProduct.setText("BESTFENCE PVC WIRE LINK");

                        ll_result.setVisibility(View.GONE);
                        llBfResult.setVisibility(View.VISIBLE);

                        reqbbdbw = 0;
                        clHeight = 0;
                        clLength = 0;

                        try {
                            clLength = Double.parseDouble(edClLength.getText().toString().trim());
                            clHeight = Double.parseDouble(edClheight.getText().toString().trim());

                            reqClSqft = clLength * clHeight;
                            reqbbdbw = reqClSqft / 4000;

                            DecimalFormat dec = new DecimalFormat("##.##");
                            String boundbywire = dec.format(reqbbdbw);

                            String[] pvcLabels = new String[]{"Thickness", "Mesh size", "Total length", "Height"};
                            String[] pvcValues = new String[]{selectedClProductThickness, selectedClMeshSize + " inches", formatter.format(clLength) + " feet", formatter.format(clHeight) + " feet"};

                            String[] pvcBtwLabel = new String[]{"BESTFENCE PVC WIRE LINK", "BESTWIRE"};
                            String[] pvcBtwValue = new String[]{formatter.format(reqClSqft) + " sq.ft.", boundbywire + " kg"};

                            CustomRecyclerAdapter adapter1 = new CustomRecyclerAdapter(pvcLabels, pvcValues);
                            rvBfInput.setHasFixedSize(true);
                            rvBfInput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfInput.setAdapter(adapter1);

                            CustomRecyclerAdapter adapter2 = new CustomRecyclerAdapter(pvcBtwLabel, pvcBtwValue);
                            rvBfOutput.setHasFixedSize(true);
                            rvBfOutput.setLayoutManager(new LinearLayoutManager(requireContext()));
                            rvBfOutput.setAdapter(adapter2);

                        } catch (Exception e) {
                            e.printStackTrace();
                            llBfResult.setVisibility(View.GONE);
                            Toast.makeText(requireActivity(), "Please enter mandatory fields", Toast.LENGTH_LONG).show();
                        }
                        break;
                }


            }
        });

        return rootView;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the size given. Note the height-then-width
     * parameter order. Bitmap.createBitmap throws IllegalArgumentException when either size is 0,
     * for example for a panel not yet laid out.
     */
    public Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Shared watcher for the thirteen numeric fields. Any edit makes the last result stale, so
     * both panels are hidden and the button normally shows again.
     */
    private class GenericTextWatcher implements TextWatcher {
        private final View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Switches on the watched view's id. The listed cases are exactly the fields
            // registered in onCreateView.
            switch (view.getId()) {
                case R.id.ed_surfarea:
                case R.id.ed_jftl:
                case R.id.ed_jftb:
                case R.id.ed_jftt:
                case R.id.ed_jfjw:
                case R.id.ed_bbdlength:
                case R.id.ed_bbdheight:
                case R.id.ed_hlayer:
                case R.id.ed_distpill:
                case R.id.ed_vlheight:
                case R.id.ed_vlbwpill:
                case R.id.ed_cllength:
                case R.id.ed_clheight:
                    ll_result.setVisibility(View.GONE);
                    llBfResult.setVisibility(View.GONE);

                    // The first coating has no coverage until its application is chosen, so an
                    // edit must not reveal the button while the application spinner is still on
                    // its prompt.
                    if (resultproduct.equals("MAXCOAT 1X") && (selectedmx1xapp.equals("Select application"))) {
                        btncalculate.setVisibility(View.GONE);
                    } else {
                        btncalculate.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Hides the keyboard when one of the estimator spinners is touched.
     */
    private class GenericOnTouchListener implements View.OnTouchListener {

        /**
         * Acts only on ACTION_UP and returns false, so the spinner still gets the touch and opens
         * its drop-down after the keyboard closes.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.sp_meshsize:
                case R.id.sp_pro:
                case R.id.sp_maxcoattype:
                case R.id.sp_lwthick:
                case R.id.sp_pwthick:
                case R.id.sp_brand:
                case R.id.sp_productthick:
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ll_mainlayout.getWindowToken(), 0);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Shares a picture of a result panel. The pressed button is hidden so it is not drawn, the
     * panel is rendered and saved as a PNG, then a send chooser gets a content URI.
     */
    private class GenericOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            View screen;
            switch (v.getId()) {
                case R.id.btnShareEstimation:
                    btnShareEstimation.setVisibility(View.GONE);
                    // Both panels are looked up through the activity by id. The panel's current
                    // size sets the bitmap size.
                    screen = requireActivity().findViewById(R.id.ll_rslt);
                    break;
                case R.id.btnShareEstimationBF:
                    btnShareEstimationBF.setVisibility(View.GONE);
                    screen = requireActivity().findViewById(R.id.bf_result);
                    break;
                default:
                    // Only the two share buttons are registered with this listener, so any other
                    // id means a wrong registration.
                    throw new IllegalStateException("Unexpected value: " + v.getId());
            }

            FileOutputStream stream;

            try {
                int width = screen.getWidth();
                int height = screen.getHeight();

                Bitmap bitmap = getBitmapFromView(screen, height, width);
                File imagePath = new File(requireContext().getCacheDir(), "images");
                //noinspection ResultOfMethodCallIgnored
                imagePath.mkdirs();

                // Each share writes over the same cache file, so only the latest capture is kept.
                stream = new FileOutputStream(imagePath + "/image.png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();

                // Both buttons are shown again once the file is written. The button hidden above
                // needs this, and the other one is unaffected.
                btnShareEstimationBF.setVisibility(View.VISIBLE);
                btnShareEstimation.setVisibility(View.VISIBLE);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Builds the same path again outside the try block so the URI is formed even when
            // writing failed. The cache path must be covered by the provider's configured paths.
            File imagePath = new File(requireContext().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(requireContext(), AUTHORITY, newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND); // Specify the action

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Set flag to give temporary permission

                shareIntent.setDataAndType(contentUri, requireActivity().getContentResolver().getType(contentUri)); // Set the temporary URI and data type

                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri); // Attach the URI to the intent

                startActivity(Intent.createChooser(shareIntent, "Share via")); // Start the chooser
            }
        }
    }

}
