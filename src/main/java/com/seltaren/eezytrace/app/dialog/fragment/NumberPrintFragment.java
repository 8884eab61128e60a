package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyprinter.AbstractPrinterHandle;
import com.seltaren.eezyprinter.DataToPrint;
import com.seltaren.eezyprinter.FindPrinterProvider;
import com.seltaren.eezyprinter.IPrinterService;
import com.seltaren.eezyprinter.PrinterServiceFactory;
import com.seltaren.eezyprinter.enumPrinter.EnumPaperFormat;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezyprinter.epson.ContentsData;
import com.seltaren.eezyprinter.epson.DeviceInfo;
import com.seltaren.eezyprinter.epson.PrinterHelper;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermNotFoundFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.database.dao.printer.TypeRecordPrinterTemplateDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ce Fragment Principal Permet l instantiation du Service de la Librairie com.seltaren.eezyPrinter
 * afin de detecter les imprimantes presente sur le reseau et d'imprimer notre bobine de papier.
 * @see NumberPrintDialog
 */
public class NumberPrintFragment extends Fragment {

    private static final Logger mLogger = Logger.getLogger(NumberPrintFragment.class);
    private View rootView;
    private RelativeLayout fragmentPrinter;
    private ExecutionContext executionContext;
    private FindPrinterProvider findPrinterProvider;
    /**
     * Number of copies to print. It starts at 1 and is changed only by the plus and minus buttons.
     */
    private Integer COUNTER = 1;
    private SharedPreferences sharedPreferences;
    private TextView responseTextView, refresh, mNumberPrint;
    private DataToPrint mDataToPrint;
    private ImageView mMinus, mPlus;
    private ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>();
    private ArrayList<EnumPrinter> enumPrinters = new ArrayList<>();
    private EnumPrinter mEnumPrinter;
    private TypeRecord mTypeRecord;
    /**
     * In order: the search was started once in onResume, a print thread was launched, and the
     * current search results were already handled.
     */
    private boolean onFinderProviderIsstarted, mPrintThreadStarted, searchResultsHandled;
    private IPrinterService iPrinterService;
    private AdapterView.OnItemClickListener itemClickListenerOninitFinderPrivider;
    private View.OnClickListener searchRefrechListener;
    private ListView listView;
    private AbstractPrinterHandle mHandle;
    private StartServicePrinterThread mStartServicePrinterThread;
    private PrinterListAdapter arrayAdapter;
    private RecordViewBean mRecordViewBean;
    private Activity mRecordActivity;


    /**
     * Cette Methode Creer le View et appele les composants clés du Layout
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

/*
  On recupere les preference de l'application dans un singleton
*/
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity()) ;

/*
  fragment_printer Est le layout principale ou tous les autre layout vont se construire par
  dessus
 */
        rootView = inflater.inflate(R.layout.fragment_printer, container, false);

/*
  Header_layout Contien le nombre d impression et les boutons correspondant
 */

        rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
/*

  Footer_layout Contien les bouttons valider et annuler
 */

        rootView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
/*

  btnMinus permet de decrementer le nombre d impression
 */
        mMinus = (ImageView) rootView.findViewById(R.id.btnMinus);
/*

  numberPrint Contien le nombre d impression
 */
        mNumberPrint = (TextView) rootView.findViewById(R.id.numberPrint);
/*

  loading_text Contien les message lie a l application
 */
        responseTextView = (TextView) rootView.findViewById(R.id.loading_text);
/*

  reset Permet de relancer le Service du Finder Provider
 */
        refresh = (TextView) rootView.findViewById(R.id.reset);
/*

  btnPlus Permet d incrementer le Nombre d impression
 */
        mPlus = (ImageView) rootView.findViewById(R.id.btnPlus);
/*

  Fragment_printer permet de changer la taille du Fragment ( liste des imprimante)
 */
        fragmentPrinter = (RelativeLayout) rootView.findViewById(R.id.fragment_printer);

/*
  On retourne le layout principale principale  NumberPrintFragment
 */
        return rootView;
    }

    /**
     * Cette Methode Permet l'intanciation des
     * Boutons et de la Strategie de Service
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
/*
  deviceListprinter cotient la liste des iprimante
 */

        listView = (ListView) rootView.findViewById(R.id.deviceListprinter);
/*
  Dans tout les cas nous fixons un element separateur de 1 pixel
 */

        listView.setDividerHeight(1);

        /**
         *  Cette Methode Permet d'enregistrer dans les preferences
         *  l'imprimante (DeviceInfo) Selectionnee dans la listView
         */
        itemClickListenerOninitFinderPrivider = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes deviceInfoList, which the adapter shares as its own list,
                // so they line up. Redrawing moves the check mark to the newly saved printer.
                saveNewPreference(deviceInfoList.get(position));
                arrayAdapter.notifyDataSetChanged();

               }
        } ;
        listView.setOnItemClickListener(itemClickListenerOninitFinderPrivider);
        /**
         *
         * Cette variable Permet de relancer le Service de recherche
         * d'imprimante
         *
         */
        searchRefrechListener =  new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clears the handled flag so the new search's end is processed, and empties the
                // list so devices found earlier are not carried over.
                searchResultsHandled = false ;
                deviceInfoList.clear();
                onInitFinderProvider(enumPrinters);
            }
        } ;

        /**
         * Cree une Strategie de service pour l 'impression
         * On a ici affaire a une classe Anonyme Qui herite de la Classe Abstract
         * AbstractPrinterHandle
         */
        mHandle = new AbstractPrinterHandle(rootView.getContext()) {
            /**
             *
             * Cette Methode est appelee par la librairie eezyPrinter pendant la recherche
             * et affiche l'ecran de recherche
             */
            @Override

            public void onSearchTimes() {
/**
 * On verifie si le fragment parent de cette class et bien configurer
 * On cree une transaction sur le parent au cas ou le fragment de la liste n'est pas visible
 */

                Fragment fragment = getParentFragment();
                if( (fragment!=null)&&(fragment instanceof DialogFragment)&&fragment.isVisible())
                {
                    Fragment mNumberPrinterFragment = getParentFragment().getChildFragmentManager().findFragmentByTag("FragmentListMultiPrinterDevice") ;
                    if (mNumberPrinterFragment!=null && !mNumberPrinterFragment.isVisible())
                    {
/**
 * On Creer une Transaction pour instantier le fragement
 */
                        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();

                        transaction.replace(R.id.eezyDialogFragmentContainer,mNumberPrinterFragment, "FragmentListMultiPrinterDevice");
                        transaction.addToBackStack(null) ;
                        transaction.commit();
                        // Runs the replace immediately so the list fragment is in place before
                        // this callback changes the layout.
                        getParentFragment().getChildFragmentManager().executePendingTransactions();
                    }
/*
 * Enfin on definit la hauteur de notre fragment
 */
                    fragmentPrinter.getLayoutParams().
                            height = 300 ;
                    // While searching, the list area keeps the fixed height of 300 pixels set
                    // above. onFindMultiplePrinter sets it back to MATCH_PARENT.
                    rootView.findViewById(R.id.downlod).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.deviceListprinter).setVisibility(View.GONE);
                    rootView.findViewById(R.id.footer_layout).setVisibility(View.GONE);
                    responseTextView.setText(getString(R.string.printer_search));

                    Button positive = ((NumberPrintDialog) fragment).getmPositiveButton() ;
                    positive.setVisibility(View.GONE);


                }
            }

            /**
             * Cette Methode informe l'utilisateur si aucunne imprimante n'a ete trouvee
             *
             */

            @Override        protected void onNoPrinterFound() {
                Fragment fragment = getParentFragment() ;
                // Shown only while no device is listed, so a printer found just before this call
                // keeps the list on screen.
                if ((fragment!=null)&& (fragment instanceof DialogFragment) && deviceInfoList.isEmpty() )
                {
                    FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                    BlueThermNotFoundFragment blueThermFragment = new BlueThermNotFoundFragment() ;

                    transaction.replace(R.id.eezyDialogFragmentContainer, blueThermFragment,
                            "blueThermNotFounded");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // Executes the commit at once, because the lines below look up
                    // "blueThermNotFounded" by tag and read its view straight away. Until the
                    // transaction runs, neither the fragment nor its view is available.
                    getParentFragment().getChildFragmentManager().executePendingTransactions() ;
                    ((NumberPrintDialog) fragment).getmPositiveButton().setVisibility(View.GONE);
                    TextView reset = (TextView) getParentFragment().
                            getChildFragmentManager().findFragmentByTag("blueThermNotFounded").getView().
                            findViewById(R.id.resetNotFound) ;
                    reset.setText(getString(R.string.dialog_button_try_again));
                    // si aucune imprimante n'a ete detectee on affiche le texte en noir et on le centre
                    TextView printerNotFound = (TextView) getParentFragment().
                            getChildFragmentManager().
                            findFragmentByTag("blueThermNotFounded").getView().
                            findViewById(R.id.probNotFound) ;
                    printerNotFound.setTextColor(getResources().getColor(R.color.eezyBlack));
                    printerNotFound.setText(getString(R.string.printer_print_no));
                    printerNotFound.setGravity(Gravity.CENTER_HORIZONTAL);
                    reset.setOnClickListener(searchRefrechListener);
                }


            }

            /**
             * Lorsque le service retourne depuis la librairie Un message , on verifie tout d 'abord
             * si le fragment parent en import existe dans l 'arbre des fragments
             * puis on verifi qu'il s'agit d'un NumberPrintDialog de plus le Fragment doit etre visible
             *
             * @param messageOfprinter
             */
            @Override
            protected void onRepensePrinter(String messageOfprinter) {

                Fragment fragment = getParentFragment();
                if((fragment!=null) && (fragment instanceof NumberPrintDialog) && fragment.isVisible())
                {
                    responseTextView.setText(messageOfprinter);
                }
            }

            @Override            protected void onFindMultiplePrinter(ArrayList<DeviceInfo> listOfPrinter) {
                /**
                 * On verifie  si le fragment en import est visible dynamiquement
                 * Si le Fragment n'est visible alors il ne survien rien
                 */
                Fragment fragment = getParentFragment();
                // Also requires this fragment itself to be visible before the layout is resized
                // and the list rebuilt.
                if((fragment!=null) && (fragment instanceof NumberPrintDialog) && fragment.isVisible() && isVisible())
                {


                    /**
                     * Le fragment existe, on creer le layout en le redimetionant
                     */
                    fragmentPrinter.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                    rootView.findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.deviceListprinter).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.downlod).setVisibility(View.GONE);
                    /*
                     * on enumere tt les imprimantes qui sont dectectes dans la liste et on les affiche
                     */
                    for (DeviceInfo device: listOfPrinter ) {
                        // Devices already listed are skipped. When called with deviceInfoList
                        // itself, every device already exists, so nothing is added and the list is
                        // only redisplayed.
                        if(!PrinterHelper.deviceExist(deviceInfoList, device))
                        {
                            deviceInfoList.add(device);
                        }
                    }

                        // Shows the current copy count rather than 1, so a count chosen before a
                        // refresh is kept. The button listeners are rebound each time.
                        initCounter();
                        arrayAdapter = new PrinterListAdapter(getActivity(), deviceInfoList) ;
                        listView.setAdapter(arrayAdapter);

                }
            }

            @Override            protected void errorPrinterMessage(HashMap<String,Exception> errorCode) {

                showErrorPrinter(errorCode);

            }

            /**
             * Si l'impression est annulee
             * on verifie si le fragment parent et bien existant , et son un dialogFragment
             * on arrete le thread d'impression
             * enfin on retourne un resultat NEGATIF_BUTTON
             */
            @Override    protected void onPrintCancel(boolean cancelled) {

                Fragment fragment = getParentFragment();
                /*
                 *On verifie si le fragment parent est bien existe
                 * on s'assure qu'il ne s'agit pas d'un Fragment classique
                 * @see DialogFragment
                 */
                if(null!=fragment && (fragment instanceof DialogFragment) && cancelled)
                {
                    stopServicePrinterThread();
                    ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
                }
            }


            /**
             * Lorsque l'impression est terminee on retourne un resultat NEGATIF_BUTTON
             * puis on arrete le thread d'impression
             */
            @Override    protected void onPrinterFinish() {

                Fragment fragment = getParentFragment();
                if((fragment!=null) && (fragment instanceof DialogFragment) )
                {
                    ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
                    stopServicePrinterThread();
                }
            }

            /**
             *Si Aucune Donnees n'est trouvées alors
             * on verifie si le fragment parent et bien existant , et son un dialogFragment
             * on affiche le message a l'aide d'un Toast
             * Puis on cree une exception avec le message et on log l'erreur
             * enfin on retourne un resultat NEGATIF_BUTTON
             */
            @Override    protected void onNoDataToPrint() {

                Fragment fragment = getParentFragment();
                if((fragment!=null) && (fragment instanceof DialogFragment)  )
                {
                    Toast.makeText( getParentFragment().getActivity(), getString(R.string.printer_print_no_data), Toast.LENGTH_LONG).show();
                    PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, getString(R.string.printer_print_no_data)) ;
                    mLogger.error(getString(R.string.printer_print_no_data), platformException);
                    ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
                }
            }

            // Stores the checksum reported by the printer library for this template and clears its
            // delete flag.
            @Override            protected void updateTemplate(Long id, int checksum) {
                PrinterTemplate printerTemplate = null;
                try {
                    printerTemplate = PrinterTemplateDAO.getInstance().findById(id) ;
                } catch (DatabaseException e) {
                    PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, "update database " + e.getMessage()) ;
                    mLogger.error(getString(R.string.printer_print_no_data), platformException);
                }
                assert printerTemplate != null;
                printerTemplate.setCheckSum(checksum);
                printerTemplate.setDelete(false);
                try {
                    PrinterTemplateDAO.getInstance().createOrUpdate(printerTemplate);
                } catch (DatabaseException e) {
                    PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, "Error during :printerTemplate update " + e.getMessage()) ;
                    mLogger.error(getString(R.string.printer_print_no_data), platformException);
                }

            }

            /*
             * methode appele lors de la  detection d'une imprimante
             */
            @Override            protected void onNewDeviceFound(DeviceInfo device) {
                // The first device switches the screen to the list. Later new devices only update
                // the names in the existing adapter, or create it if none exists yet.
                if(deviceInfoList.isEmpty()) {
                    deviceInfoList.add(device);
                    onFindMultiplePrinter(deviceInfoList);
                } else if( deviceInfoList.size()>0 && !PrinterHelper.deviceExist(deviceInfoList, device))
                {
                    deviceInfoList.add(device);
                    if(arrayAdapter!=null)
                    {
                        arrayAdapter.setInfo(returnListToAdaptator(deviceInfoList));
                        arrayAdapter.notifyDataSetChanged();

                    }else {
                        arrayAdapter = new PrinterListAdapter(getActivity(), deviceInfoList) ;
                        listView.setAdapter(arrayAdapter);
                    }
                }
            }

            /**
             * Lorsque le service a fini de rechercher les imprimantes la methode est appellee
             * On verifie tout d'abord si le fragment parent existe et sil s'agit d'un NumberPrintDialog
             */
            @Override            protected void onSearchFinish() {


                Fragment fragment = getParentFragment();
                // Search results are handled only once. The flag is cleared by the refresh
                // listener and set when printing starts, which prevents a late end of search from
                // replacing the print screen.
                if((fragment!=null)  && (fragment instanceof NumberPrintDialog) && fragment.isVisible() && !searchResultsHandled)
                {


                    if(deviceInfoList.isEmpty() &&  !searchResultsHandled)
                    {
                        onNoPrinterFound();
                    }else if ((deviceInfoList.size()>0 && !searchResultsHandled))
                    {
                        refresh.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.loding_layout).setVisibility(View.GONE);
                        refresh.setOnClickListener(searchRefrechListener);
                        onFindMultiplePrinter(deviceInfoList);

                    }
                 }
                    // Set even when the dialog is not visible, so later end-of-search callbacks
                    // are ignored until a refresh.
                    searchResultsHandled = true;


            }
        }   ;
    }
/**
 * Si une Erreur survient
 * on verifie si le fragment parent et bien existe
 * et s'il s'agit bien d'un NumberPrintDialog visible
 * oui on affiche l 'erreur a l 'aide d 'un Toast
 * puis on log l 'erreur de l 'impression
 * @param errorCode
 */

    private void showErrorPrinter(HashMap<String, Exception> errorCode) {

        Fragment fragment = getParentFragment();
        if((fragment!=null) && (fragment instanceof NumberPrintDialog) && fragment.isVisible() && isVisible())
        {
            String error = "";
            // Only one key is kept as the message. With several entries, which one is shown
            // depends on HashMap iteration order.
            for (String key: errorCode.keySet()) {
                error = key;
            }
            Toast.makeText(fragment.getActivity(), error, Toast.LENGTH_LONG).show();
            PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, error) ;
            mLogger.error(error, platformException);
            ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
            stopServicePrinterThread();
        }
    }

    /**
     * Cette Methode Lance la Recherche De multiples Imprimante presente sur le reseau
     * a l'aide d'un nouveau FindPrinterProvider relie au handle mHandle
     */

    private void onInitFinderProvider(ArrayList<EnumPrinter> enumPrinters) {

        // Any earlier search is stopped before a new provider replaces it. The loading view stays
        // up and refresh stays hidden until onSearchFinish shows results.
        if(findPrinterProvider!=null)
        {
            findPrinterProvider.stopFinderPrivider();
        }
        findPrinterProvider = new FindPrinterProvider(getActivity(),enumPrinters) ;
        findPrinterProvider.setHandle(mHandle);
        findPrinterProvider.onFindPrinter(enumPrinters);

        rootView.findViewById(R.id.loding_layout).setVisibility(View.VISIBLE);
        refresh.setVisibility(View.GONE);

    }

    /*
     * cette Methode permet d 'incrementer ou de decrementer le nombre d impression
     */
    private void initCounter() {

        mNumberPrint.setText(String.valueOf(COUNTER));

        mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy count never goes below 1. There is no upper bound.
                if(COUNTER>1)
                {
                    COUNTER-- ;
                    mNumberPrint.setText(String.valueOf(COUNTER));
                }

            }
        });

        mPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                COUNTER++ ;
                mNumberPrint.setText(String.valueOf(COUNTER));

            }
        });
    }

    /**
     * Cette Methode retourne la liste des noms des imprimantes pour l'adapter
     */
    private ArrayList<String> returnListToAdaptator(ArrayList<DeviceInfo> listOfprinter ) {

        ArrayList<String> mItems = new ArrayList<String>() ;
        for (DeviceInfo d: listOfprinter) {
            String name = d.getName();
            mItems.add(name) ;
        }
        return mItems;
    }

    /**
     * The site is required, while the section is optional and passed as null when absent. On a
     * database error the method logs it and returns null.
     */
    private TypeRecordPrinterTemplate getTypeRecord(RecordViewBean mRecord, TypeRecord mTypeRecord, EnumPrinter mEnumPrinter) {
        TypeRecordPrinterTemplate typeRecordPrinterTemplate = null;
        try {
            Long site_id = mRecord.getSite().getId() ;
            Long section_id = null;
            if(mRecord.getSection()!=null){
                section_id = mRecord.getSection().getId() ;
            }

            typeRecordPrinterTemplate = TypeRecordPrinterTemplateDAO.getInstance().findPrinterTypeRecord(mTypeRecord.getId(), section_id, site_id, mEnumPrinter);

        } catch (DatabaseException e) {
            mLogger.error(mRecordActivity, "Error during search  type_record ", e);

        }
        return typeRecordPrinterTemplate;
    }

    private HashMap<String, ContentsData> createDataForEpsonServiceFromTypeRecord() {

        HashMap<String, ContentsData> result = new HashMap<>();

        List<String> datas = new ArrayList<>();

        // Only PRE_RECORD controls with an element list contribute, each with its element label.
        // Those without a readable element are skipped.
        for (ControlViewBean ctrl : mRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD)) {
            if (ctrl.getElementList() != null) {
                String response = getElementFromControl(ctrl);
                if (response != null) {
                    datas.add(response);
                }
            }
        }

        for (ControlViewBean ctrl : mRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL)) {

            // Only printable controls that are finished are printed in the Epson layout.
            if (ctrl.getTypeControl().isPrintable() && ctrl.isFinished()) {
                try {
                    String resp = "";
                    // The "name : " prefix is left out when the printable name is null, empty or a
                    // single space.
                    if (ctrl.getTypeControl().getPrintableName() != null && !ctrl.getTypeControl().getPrintableName().isEmpty() && !ctrl.getTypeControl().getPrintableName().equals(" ")) {
                        resp = ctrl.getTypeControl().getPrintableName() + " : ";
                    }
                    resp += ControlHelper.getResponseToString(mRecordActivity, ctrl);
                    // Newlines inside a response become " - ", because entries are joined by
                    // newlines into three-row columns. An embedded newline would add a row.
                    resp = resp.replaceAll("\n", " - ");
                    datas.add(resp);
                } catch (PlatformException e) {
                    mLogger.error("Error during read response.", e);
                }
            }
        }

        ContentsData contentData = new ContentsData();
        HashMap<String, String> datasToPrint = new HashMap<>();
        // With no printable data the result map stays empty, and getData then returns a
        // DataToPrint with no template name or contents set.
        if (!datas.isEmpty()) {

            int numColumns = 1;
            String column = "";
            String layout = null;

            // Entries are packed three per column, joined by newlines. With five entries a, b, c,
            // d, e this gives Column1 = "a\nb\nc" and Column2 = "d\ne\n " with layout
            // "printerColumn2.plist".
            for (int i = 1; i <= datas.size(); i++) {
                column = addElementStr(column, datas.get(i - 1));
                if (i % 3 == 0 || i == datas.size()) {
                    // Pads the last column with " " lines until it has three rows, so every column
                    // has the same height. Starting at 5, one " " is added and the loop stops at
                    // 6.
                    for (int indice = i; indice % 3 != 0; indice++) {
                        column = addElementStr(column, " ");
                    }
                    datasToPrint.put("Column" + numColumns, column);
                    column = "";
                    // The layout name follows the column count but stops growing after 3. With
                    // more than nine entries, Column4 and beyond are still put in the map while
                    // the layout stays "printerColumn3.plist".
                    if (numColumns <= 3) {
                        layout = "printerColumn###.plist".replaceFirst("###", String.valueOf(numColumns));
                    }
                    numColumns++;
                }
            }
            String mLayoutPrint = layout;
            contentData.setElementMap(datasToPrint);

            result.put(mLayoutPrint, contentData);

        }
        return result;

    }
    /*
     * Cette fonction permet d'ajouter une elemt a une autre chaine
     */
    private String addElementStr(String strResult, String strToAdd) {

        // A null result is treated as empty. A null or empty addition is ignored, and a newline
        // goes only between entries: ("a", "b") gives "a\nb", while ("", "b") gives "b".
        if (strResult == null) strResult = "";

        if (strToAdd != null && !strToAdd.isEmpty()) {
            if (!strResult.isEmpty()) {
                strResult = strResult + "\n";
            }
            strResult += strToAdd;
        }
        return strResult;
    }

    /*
     * Verifie que le format de papier fait partie des formats supportes par l'imprimante
     *
     */
    private boolean checkPaperFormat(EnumPrinter enumPrinter, String name) {

        boolean result = false;
        // Returns false when the printer has no listed formats.
        List<EnumPaperFormat> list = EnumPaperFormat.getPaperFormats(enumPrinter);
        for (EnumPaperFormat paperFormat : list) {
            if (paperFormat.name().equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /*
     * On stock les informations devant colle a la specificiter du Service Epson
     */
    private DataToPrint getData(HashMap<String, ContentsData> createDataForEpsonService) {
        DataToPrint data = new DataToPrint() ;
        // When the map has several keys, the last one iterated wins. The Epson data built above
        // never holds more than one.
        for (String key : createDataForEpsonService.keySet()) {
            data.setNameOftemplate(key);
            data.setmDataContentsToPrint(createDataForEpsonService.get(key));
        }

        return data ;

    }

    private void createDataforBrotherService(PrinterTemplate mPrinterTemplate, HashMap<String, String> listOfelementToPrint) {
/*
  Pour Les imprimantes brother le format d important est "Control" pour cela on
   parcourt la liste des controls Puis On stock les informations obtenus dans un Hashmap
 */
        for (ControlViewBean ctrl : mRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL)) {
            try {
                if (ctrl.getTypeControl().isPrintable() && ctrl.isFinished()) {
                    if (ctrl.getTypeControl().getPrintableName() != null && !ctrl.getTypeControl().getPrintableName().isEmpty()) {

                        String response = "";
                        if (EnumFormat.CONTROL_ELEMENT_MULTIPLE.equals(ControlHelper.getFormat(ctrl.getTypeControl())))
                        {
                            List<ControlResponse> controlResponses = (List<ControlResponse>) ControlHelper.getResponse(ctrl);
                            if (controlResponses != null && !controlResponses.isEmpty()) {
                                // Labels are joined with ", ", and the last one is followed by "
                                // .". For labels A and B this gives "A, B .".
                                int i = 0;
                                for (ControlResponse cont : controlResponses) {
                                    i++;
                                    if (i == controlResponses.size()) {
                                        response += cont.getControlElement().getLabel() + " .";
                                    } else {
                                        response += cont.getControlElement().getLabel() + ", ";
                                    }
                                }
                                // The œ and Œ ligatures are spelled out as oe and OE before being
                                // sent to the printer.
                                response = response.replaceAll("œ", "oe").replaceAll("Œ", "OE");

                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), response);
                                }
                            } else {
                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), "-");
                                }
                            }
                        } else if (EnumFormat.RECIPE.equals(ControlHelper.getFormat(ctrl.getTypeControl()))) {

                            List<ControlResponse> controlResponses = (List<ControlResponse>) ControlHelper.getResponse(ctrl);
                            if (controlResponses != null && !controlResponses.isEmpty()) {
                                // i counts only responses with an ingredient, so the separator is
                                // never put before the first label kept. If none has one, an empty
                                // string is stored.
                                int i = 0;
                                for (ControlResponse cont : controlResponses) {
                                    if (cont.getIngredientResponse() != null) {
                                        if (i > 0)
                                            response += ", ";
                                        response += cont.getIngredientResponse().getLabel();
                                        i++;
                                    }

                                }
                                response = response.replaceAll("œ", "oe").replaceAll("Œ", "OE");
                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), response);
                                }
                            } else {
                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), "-");
                                }
                            }
                        } else {
                            if (ControlHelper.getResponseToString(mRecordActivity, ctrl) != null) {
                                response = ControlHelper.getResponseToString(mRecordActivity, ctrl).replaceAll("œ", "oe").replaceAll("Œ", "OE").replaceAll("\n", "-");
                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), response);
                                }
                            } else {
                                if (ctrl.getTypeControl().getPrintableName() != null) {
                                    listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), "-");
                                }
                            }
                        }
                    }
                } else if (ctrl.getTypeControl().isPrintable() && !ctrl.isFinished()) {
                    // Printable controls that are not finished still get "-", so their template
                    // field is filled.
                    if (ctrl.getTypeControl().getPrintableName() != null) {
                        listOfelementToPrint.put(ctrl.getTypeControl().getPrintableName(), "-");
                    }
                }
            } catch (PlatformException e) {
                mLogger.error("Error during read response.", e);
            }
        }
/*
 * On stock les informations dans un mDataToprint qui est un objet pojo servant a fon
 * tionner avec le Service Brother
 */
        mDataToPrint = null;
        // mDataToPrint is reset just above, so it stays null when there is nothing to print or no
        // template. Element names from PRE_RECORD controls also count, so the map can be non-empty
        // with no printable CONTROL.
        if (listOfelementToPrint.size() > 0) {
            if (mPrinterTemplate != null) {
                try {
                    mDataToPrint = new DataToPrint();
                    mDataToPrint.setIdTemplate(mPrinterTemplate.getId());
                    mDataToPrint.setCheksum(mPrinterTemplate.getCheckSum());
                    mDataToPrint.setListOfobjectIntemplate(listOfelementToPrint);
                    mDataToPrint.setDelete(mPrinterTemplate.isDelete());
                    if (mPrinterTemplate.getTemplateServerFilePath() != null) {

                        setNameOftemplateFromServerPath(mPrinterTemplate);
                    }
                    if (mPrinterTemplate.getPaperFormat() != null) {
                        // The paper format must match, case-sensitively, the name of one of the
                        // EnumPaperFormat values listed for the selected printer.
                        if (checkPaperFormat(mEnumPrinter, mPrinterTemplate.getPaperFormat())) {
                            mDataToPrint.setPaperFormat(mPrinterTemplate.getPaperFormat());
                        } else {
                            leavePrinterService(executionContext.getActivity().getString(R.string.paper_format_incorrect));
                            return;
                        }
                    } else {
                        leavePrinterService(executionContext.getActivity().getString(R.string.paper_format_indifini));
                        return;
                    }
                    // A template path needs a template name. In this method that name is only set
                    // from the server path above.
                    if (mPrinterTemplate.getTemplateFilePath() != null && mDataToPrint.getNameOftemplate() != null) {
                        mDataToPrint.setPathTemplate(mPrinterTemplate.getTemplateFilePath());

                    } else {
                        leavePrinterService(executionContext.getActivity().getString(R.string.path_not_found));
                    }
                } catch (Exception e) {
                    leavePrinterService(e.getMessage());
                }

            } else {
                leavePrinterService(executionContext.getActivity().getString(R.string.template_not_found) + mTypeRecord.getName());
            }
        } else {
            leavePrinterService(getString(R.string.printer_print_no_data) + mTypeRecord.getName());
        }
    }

    private String getElementFromControl(ControlViewBean ctrl) {
        Map preRecordResponseMap = null;
        try {
            preRecordResponseMap = (Map) ControlHelper.getResponse(ctrl, TypeResponse.EnumTypeResponse.ELEMENT);

        } catch (PlatformException e) {
            mLogger.error("Error during read response.", e);
        }
        if (preRecordResponseMap != null) {
            //on prend l'entree "element" du hashmap
            AbstractAuditedDataComponentEntity element = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");
            if (element != null) {
                // on remplace les ligatures oe / OE
                return element.getLabel().replaceAll("œ", "oe").replaceAll("Œ", "OE");
            }
        }
        return null;
    }
    /*
     * Ce Methode permet  a partir d'un chemin de server
     * de recuperer le nom du template sans extension
     */
    private void setNameOftemplateFromServerPath(PrinterTemplate mPrinterTemplate) {

        // The template name is the server file name without its extension.
        String templateName = FileHelper.getNameOftemplateFromServerPath(mPrinterTemplate);
        String nameWithoutExtension = FileHelper.getNameOfFileWithoutExtension(templateName);
        mDataToPrint.setNameOftemplate(nameWithoutExtension);

    }

    /*
     * La Methode ci dessous permet de quitter le Service d'impression en affichant l'erreur
     *
     */
    private void leavePrinterService(final String error) {
        // Both handles are detached first, so no further library callbacks reach this fragment
        // while it closes the dialog.
        if(iPrinterService!=null)
        {
            /**
             * @see IPrinterService
             */
            iPrinterService.setHandle(null);
        }
        if (findPrinterProvider!=null)
        {
            findPrinterProvider.setHandle(null);
        }
        stopServicePrinterThread();
        final Fragment fragment = getParentFragment();
        PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, error) ;
        // Posted to the UI thread because this method is also called from
        // StartServicePrinterThread, and a Toast must be shown from the main thread. The target
        // fragment must be a NumberPrintDialog attached to an activity.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragment.getActivity().getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });

        mLogger.error(error, platformException);
        ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
    }

    public void setExecutionContext(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search starts only once per fragment instance, not on every resume. The parent must
        // be a NumberPrintDialog, and setExecutionContext must have been called before this point.
        if (!onFinderProviderIsstarted) {
            Fragment fragment = getParentFragment() ;
           enumPrinters = ((NumberPrintDialog) fragment).getPrinterModel();
            mRecordViewBean = executionContext.getRecordViewBean() ;
            mRecordActivity = executionContext.getActivity();
            onInitFinderProvider(enumPrinters);
            onFinderProviderIsstarted = true;
        }
    }

    @Override
    public void onDetach() {
        // Marks the search as cancelled and stops it before the fragment leaves its activity.
        if(findPrinterProvider != null)
        {
            findPrinterProvider.setIscancel(true);
            findPrinterProvider.stopFinderPrivider();
        }
        super.onDetach();
    }
    /**
     * Sets the stop flag before interrupting. run() checks both only before choosing a printer, so
     * a print already handed to the service is not stopped by this. Safe to call when no thread
     * exists.
     */
    private void stopServicePrinterThread() {
        if (mStartServicePrinterThread != null) {
            mStartServicePrinterThread.setDone();
            mStartServicePrinterThread.interrupt();
        }
        mStartServicePrinterThread = null;
    }

    /**
     * Only non-null fields are written. A field that is null on this device keeps the value saved
     * for an earlier printer.
     */
    private void saveNewPreference(DeviceInfo netPrinter) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if( netPrinter.getIpAddress()!=null)
        {
            editor.putString("address", netPrinter.getIpAddress());

        }
        if( netPrinter.getMacaddress()!=null)
        {
            editor.putString("macAddress", netPrinter.getMacaddress());
        }
        if( netPrinter.getSerNo()!=null)
        {
            editor.putString("serNo", netPrinter.getSerNo());
        }
        editor.apply();
    }
    /**
     * Collects PRE_RECORD element labels by printable name, using "-" when a control has no
     * element. createDataforBrotherService adds CONTROL values to this map, and a CONTROL with the
     * same printable name overwrites the PRE_RECORD value.
     */
    private HashMap<String, String> getElementFromRecord(RecordViewBean record) {
        HashMap<String, String> result = new HashMap<>();
        for (ControlViewBean ctrl : record.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD)) {
            if (ctrl.getElementList() != null) {
                String response = getElementFromControl(ctrl);
                if (response != null) {
                    if (ctrl.getTypeControl().getPrintableName() != null) {
                        result.put(ctrl.getTypeControl().getPrintableName(), response);
                    }
                } else {
                    if (ctrl.getTypeControl().getPrintableName() != null) {
                        result.put(ctrl.getTypeControl().getPrintableName(), "-");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs the print off the UI thread. Each instance handles one DeviceInfo, and done
     * makes a stopped or finished thread do nothing.
     */
    private class StartServicePrinterThread extends Thread{
        boolean done ;
        DeviceInfo device;

        private StartServicePrinterThread(DeviceInfo device) {
            this.device = device;
        }
        private void setDone() {
            this.done = true ;
        }

        @Override            public void run() {
            if(!done)
            {
                if(isInterrupted() == false) {
                    PrinterTemplate printerTemplate = null ;
                    try
                    {
                        // Maps the device model name to an EnumPrinter. A null result means the
                        // model has no matching value, and the dialog is closed with a no-data
                        // message.
                        mEnumPrinter = FindPrinterProvider.getEnumPrinterFromModelName(device.getModelName());
                        mTypeRecord = ((NumberPrintDialog)getParentFragment()).getTypeRecord() ;
                        mRecordViewBean = ((NumberPrintDialog)getParentFragment()).getRecord();
                        /*
                         * on verifie quelle imprimante a ete selectionne pour eterminer le Service  a instantie
                         */
                        if (mEnumPrinter == null) {
                            leavePrinterService(getString(R.string.printer_print_no_data) + mTypeRecord.getName());

                        } else if (mEnumPrinter.equals(EnumPrinter.EPSON_LW_600P)&& !done) {

                            // The search is stopped and its handle detached before printing. This
                            // keeps discovery callbacks from changing the list or the screen while
                            // the service uses mHandle.
                            findPrinterProvider.stopFinderPrivider();
                            findPrinterProvider.setHandle(null);
                            iPrinterService = PrinterServiceFactory.getPrinterServiceInstance(mEnumPrinter, getActivity().getApplicationContext());
                            assert iPrinterService != null;
                            iPrinterService.setHandle(mHandle);
                            mDataToPrint = getData(createDataForEpsonServiceFromTypeRecord());
                            // The copy count is read once, at print start, from the value set with
                            // the plus and minus buttons. Later changes do not affect this print.
                            iPrinterService.setNumberOfCopie(COUNTER);
                            executionContext.setiPrinterService(iPrinterService);
                            //  lance le service
                            iPrinterService.startPrint(mDataToPrint, device);
                            done =true;
                        }else if(mEnumPrinter.equals(EnumPrinter.BROTHER_QL_820_WIFI) ||mEnumPrinter.equals(EnumPrinter.BROTHER_QL_820_BLUETOOTH) || mEnumPrinter.equals(EnumPrinter.BROTHER_QL_720)  )
                        {
                            if(!done) {
                                findPrinterProvider.stopFinderPrivider();
                                findPrinterProvider.setHandle(null);
                                //on instantie le services  pour
                                iPrinterService = PrinterServiceFactory.getPrinterServiceInstance(mEnumPrinter, getParentFragment().getActivity());
                                //on affecte un etra a notre handler
                                assert iPrinterService != null;
                                // From here on, the service reports through the same mHandle
                                // callbacks: cancel, finish, error and template update.
                                iPrinterService.setHandle(mHandle);
                                // on recupere les types de record
                                TypeRecordPrinterTemplate typeRecordPrinterTemplate = getTypeRecord(mRecordViewBean, mTypeRecord,mEnumPrinter) ;
                                // on asigne le printer Template a l'objet PrintTemplate
                                printerTemplate = typeRecordPrinterTemplate.getPrinterTemplate();
                                // si le template n'est pas null alors on creer un domaine de donneess dans le supporte pour le Template
                                if (printerTemplate != null) {
                                    // on creer les donnees pour le Service brootherService
                                    createDataforBrotherService(printerTemplate, getElementFromRecord(mRecordViewBean));
                                }
                                // passage au service  on  partage le service qui va etre executer entant que parama
                                if (!done) {
                                    iPrinterService.setNumberOfCopie(COUNTER);
                                    iPrinterService.startPrint(mDataToPrint, device);
                                }
                                done =true;
                            }

                        }
                    }catch (Exception e){
                        // Outside the Epson path, a null printerTemplate here means the failure
                        // happened before a template was read, including when no
                        // TypeRecordPrinterTemplate was found. That case is reported as a missing
                        // template; otherwise the exception message is shown.
                        if (printerTemplate == null && !EnumPrinter.EPSON_LW_600P.equals(mEnumPrinter)) {
                            leavePrinterService(getActivity().getString(R.string.template_not_found));
                        } else {
                            leavePrinterService(e.getMessage());
                        }

                    }
                }

            }

     }
    }
    private class PrinterListAdapter extends ArrayAdapter<DeviceInfo> {
        private final Context context;
        private final ArrayList<DeviceInfo> values;

        final ArrayList<String> info;

        /**
         * info holds the device names in the same order as values and is replaced in place.
         */
        public void setInfo(ArrayList<String> arrayListinfo) {
            info.clear();
            info.addAll(arrayListinfo);
        }


        private PrinterListAdapter(Context context, ArrayList<DeviceInfo> values) {
                // The resource id is -1 because getView inflates each row itself and never uses
                // the adapter's default layout.
                super(context, -1, values);
                this.context = context;
            this.values = values;
            info = returnListToAdaptator(values);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View rowView = inflater.inflate(R.layout.bluetooth_imprimante_list_item, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.textVprinter);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.valide);
                textView.setText(info.get(position));

                // The row whose MAC address equals the saved "macAddress" preference is the
                // selected printer. Only that row shows the check mark and enables the positive
                // button, and it binds both dialog buttons.
                if(values.get(position).getMacaddress() != null && values.get(position).getMacaddress().equalsIgnoreCase(sharedPreferences.getString("macAddress","")))
                {
                    Fragment fragment = getParentFragment();
                    Button positive = ((NumberPrintDialog) fragment).getmPositiveButton() ;
                    positive.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the results as handled so a search that finishes after
                            // printing starts does not redraw the list or the no-printer screen.
                            searchResultsHandled =true;
                            // Only one print thread is ever started per fragment instance, because
                            // this flag is set and never cleared. Further taps on the positive
                            // button do nothing.
                            if(!mPrintThreadStarted) {
                                //On recupere l'imprimante a l 'aide
                                // de sa position
                                DeviceInfo device = deviceInfoList.get(position);
                                //Puis on lance le service d'impression de la librairie eezyPrinter
                                mStartServicePrinterThread = new StartServicePrinterThread(device) ;
                                mStartServicePrinterThread.setName("StartServicePrinterThread");
                                mStartServicePrinterThread.start();
                                mPrintThreadStarted =true;
                            }

                        }
                    });
                    Button negativeBottum = ((NumberPrintDialog) fragment).getmNegativeButton() ;

                    positive.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    negativeBottum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = getParentFragment();
                            if((fragment!=null) && (fragment instanceof NumberPrintDialog) && fragment.isVisible()  )
                            {
                                responseTextView.setText(getString(R.string.printer_error_printer_cancel));
                                // Once a print service exists, cancelling goes through stopPrint,
                                // and the dialog is closed later by onPrintCancel. Before that,
                                // the dialog is closed directly.
                                if(iPrinterService!=null)
                                {
                                    iPrinterService.stopPrint();
                                }else {
                                    ((NumberPrintDialog) fragment).getListener().onNegativeButtonClicked();
                                }
                            }

                        }
                    });
                }


            return rowView;
         }
        }



}
