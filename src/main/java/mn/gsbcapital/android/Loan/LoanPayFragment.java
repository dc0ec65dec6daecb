/*
 * Bottom sheet that offers two ways to pay a loan and opens the matching follow-up sheet. It reads
 * a deepLink list from its arguments when its view is created. A grid tap at position 0 passes
 * that list on to a QPayFragment, and position 1 opens a BankFragment. In both cases this sheet
 * dismisses itself before the next one is shown, using the activity's fragment manager.
 */
package mn.gsbcapital.android.Loan;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mn.gsbcapital.android.Adapters.PayAdapter;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.TempObject.ItemQPay;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoanPayFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    ImageView closeButton;
    GridView payGrid;
    /**
     * Labels and icons are parallel arrays: index i of each describes grid position i, which
     * onItemClick relies on when it branches on position.
     */
    String[] payList = {"QPAY","Дансаар"};
    int[] payIcons = {R.drawable.bank_qpay,R.drawable.bank_bank};
    ArrayList<ItemQPay> deepLinkList;
    LinearLayout qpay_button, account_button;

    public LoanPayFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_loan_pay, container, false);
        closeButton = (ImageView)v.findViewById(R.id.pay_sheet_close);
        payGrid = (GridView)v.findViewById(R.id.pay_grid_id);
        qpay_button = (LinearLayout)v.findViewById(R.id.qpay_button);

        closeButton.setOnClickListener(this);
        payGrid.setOnItemClickListener(this);

        // The arguments must be set before the sheet is shown. The "deepLink" entry is kept only
        // so it can be handed to the QPay sheet unchanged.
        deepLinkList = (ArrayList<ItemQPay>)getArguments().getSerializable("deepLink");
        PayAdapter payAdapter = new PayAdapter(getActivity().getApplicationContext(),payList,payIcons);
        payGrid.setAdapter(payAdapter);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_sheet_close:
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The next sheet is shown through the activity's fragment manager because this dialog is
        // being dismissed. Positions other than 0 and 1 do nothing.
        if (position == 0){
            getDialog().dismiss();
            QPayFragment qPayFragment = new QPayFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("deepLink", deepLinkList);
            qPayFragment.setArguments(bundle);
            qPayFragment.setStyle(LoanPayFragment.STYLE_NORMAL,R.style.SheetDialog);
            qPayFragment.show(getActivity().getSupportFragmentManager(),qPayFragment.getTag());
        }else if (position == 1){
            getDialog().dismiss();
            BankFragment bankFragment = new BankFragment();
            bankFragment.setStyle(LoanPayFragment.STYLE_NORMAL,R.style.SheetDialog);
            bankFragment.show(getActivity().getSupportFragmentManager(),bankFragment.getTag());
        }
    }


}
