/*
 * Feeds a sticky-header list of to-do events grouped by frequence, and indexes those groups for
 * fast scrolling. The constructor runs three steps in a fixed order. getFrequences orders the
 * distinct frequences by position. getTodoBeansList flattens the events into one list in that
 * order, each group sorted by type record name. getFrequencesIndices records where each group
 * starts and its label. getView, the header callbacks and the section callbacks all read these
 * structures, which are built only in the constructor.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.service.todo.FrequenceTodoBean;
import com.seltaren.eezytrace.service.todo.TodoEventBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ToDoTasksAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	/**
	 * Holder for a sticky header view; getHeaderView only looks up and fills frequenceText.
	 */
	private static class HeaderViewHolder {
		ImageView	frequenceImage;
		TextView	frequenceText;
	}

	private static class ViewHolder {
		TextView	typeRecordElement;
		TextView	recordElement;
		ImageView	imageRecord;
		TextView    todoTaskNumber;
	}
	
	private static final Logger	mLogger	= Logger.getLogger(ToDoTasksAdapter.class);

    /**
     * Flat row list, grouped by frequence in mFrequences order; every position-based callback
     * indexes into it.
     */
    private ArrayList<TodoEventBean> mTodoEventBeansList;

    /**
     * Map passed to the constructor; only its values are read, while the derived lists are built.
     */
    private Map<Integer, FrequenceTodoBean> mTodoBeans;

    private Context             mContext;

    private final LayoutInflater mLayoutInflater;

    private int                 	mResourceLayout;

    /**
     * Distinct frequences in ascending position order; a frequence's index here is its group
     * number.
     */
    private ArrayList<Frequence> mFrequences;

    /**
     * One label per section, parallel to mFrequencesIndices.
     */
    private String[] mFrequencesCodes;

    /**
     * List position where each section starts, in ascending order.
     */
    private ArrayList<Integer> mFrequencesIndices;


    public ToDoTasksAdapter(Context context, int resource, Map<Integer, FrequenceTodoBean> todoBeans) {
        mContext = context;
        mResourceLayout = resource;
        mTodoBeans = todoBeans;
        mLayoutInflater = LayoutInflater.from(context);

        // Order matters: each call reads the field filled by the call before it.
        mFrequences = getFrequences();
        mTodoEventBeansList = getTodoBeansList();
        mFrequencesIndices = getFrequencesIndices();
    }


    private ArrayList<Frequence> getFrequences() {
        int maxPosition = 0;
        ArrayList<Frequence> frequences = new ArrayList<>();
        SparseArray<ArrayList<Frequence>> frequenceSparse = new SparseArray<>();


        for(Map.Entry<Integer, FrequenceTodoBean> entry: mTodoBeans.entrySet()) {
            // Frequences are bucketed by position. An equal frequence reached from several entries
            // is added to its bucket more than once; the contains check below drops the repeats.
            int position = entry.getValue().getFrequence().getPosition();

            // find the max position
            if (position > maxPosition) {
                maxPosition = position;
            }

            ArrayList<Frequence> freq = new ArrayList<>();
            if (frequenceSparse.get(position) != null) {
                freq = frequenceSparse.get(position);
            }
            freq.add(entry.getValue().getFrequence());
            frequenceSparse.put(position, freq);
        }


        // Walking positions from 0 up to the largest gives ascending order, and buckets at
        // negative positions are never visited. Example: positions 2, 0, 2 put the position-0
        // frequence first, then the position-2 ones in map iteration order.
        for (int i = 0; i <= maxPosition; i++) {
            if (frequenceSparse.get(i) != null) {
                for (int k = 0; k < frequenceSparse.get(i).size(); k++) {
                    Frequence freq = frequenceSparse.get(i).get(k);
                    if (!frequences.contains(freq)) {
                        frequences.add(freq);
                    }
                }
            }
        }

        return frequences;
    }

    private ArrayList<TodoEventBean> getTodoBeansList() {
        SparseArray<ArrayList<TodoEventBean>> todoBeanSparse = new SparseArray<>();
        ArrayList<TodoEventBean> todoEventBeen = new ArrayList<>();

        for (Map.Entry<Integer, FrequenceTodoBean> entry: mTodoBeans.entrySet()) {

            // The frequence's index in mFrequences keys the bucket, so entries sharing an equal
            // frequence merge into one list.
            int index = mFrequences.indexOf(entry.getValue().getFrequence());
            if (mFrequences.contains(entry.getValue().getFrequence())) {
                ArrayList<TodoEventBean> bean = new ArrayList<>();
                if (todoBeanSparse.get(index) != null) {
                    bean = todoBeanSparse.get(index);
                }
                for (TodoEventBean todo : entry.getValue().getTodoEventBeans()) {
                    bean.add(todo);
                }
                // sort by typerecord name
                Collections.sort(bean, new Comparator<TodoEventBean>() {
                    @Override
                    public int compare(TodoEventBean lhs, TodoEventBean rhs) {
                        TypeRecord lhsTypeRecord =  lhs.getTypeRecord();
                        TypeRecord rhsTypeRecord =  rhs.getTypeRecord();
                        return lhsTypeRecord.getName().compareToIgnoreCase(rhsTypeRecord.getName());
                    }
                });
                // The bucket is re-sorted after each merge, so it ends sorted case-insensitively
                // by type record name whatever order the entries arrive in.
                todoBeanSparse.put(index, bean);
            }
        }

        // create todobeanlist from frequency array;
        for (Frequence frequence : mFrequences) {
            // mFrequences holds no duplicates, so indexOf gives the loop's own position; the
            // buckets are concatenated in frequence order.
            int i = mFrequences.indexOf(frequence);
                for (int k = 0; k < todoBeanSparse.get(i).size(); k++) {
                    todoEventBeen.add(todoBeanSparse.get(i).get(k));
                }
        }

        return todoEventBeen;
    }

    /**
     * As a side effect this fills mFrequencesCodes, which has one slot per section.
     */
    private ArrayList<Integer> getFrequencesIndices() {
        // sticky header
        ArrayList<Integer> frequencesIndices = new ArrayList<>();
        ArrayList<String> fCodes = new ArrayList<>();
        // An empty row list yields no section starts and an empty code array.
        if (!mTodoEventBeansList.isEmpty()) {
            int i = 0;
            TodoEventBean lastBean = mTodoEventBeansList.get(i);
            frequencesIndices.add(i);
            fCodes.add(lastBean.getFrequence().getLabel());

            // The first bean is compared with itself, so i counts every row. Example: frequences
            // A, A, B, B, B, C give starts 0, 2, 5 and the labels of A, B and C.
            for (TodoEventBean bean : mTodoEventBeansList) {
                if (!bean.getFrequence().equals(lastBean.getFrequence())) {
                    lastBean = bean;
                    frequencesIndices.add(i);
                    fCodes.add(bean.getFrequence().getLabel());
                }
                i++;
            }

        }
        mFrequencesCodes = fCodes.toArray(new String[fCodes.size()]);
        return frequencesIndices;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mTodoEventBeansList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mTodoEventBeansList.get(position);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            // create layout
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);

            holder.typeRecordElement = (TextView) convertView.findViewById(R.id.elementNameTypeRecord);
            holder.recordElement = (TextView) convertView.findViewById(R.id.elementNameRecord);
            holder.imageRecord = (ImageView) convertView.findViewById(R.id.iconChildren);
            holder.todoTaskNumber = (TextView) convertView.findViewById(R.id.todoTaskNumber);

            // The holder is stored under the tagHolder key because the plain tag is overwritten
            // with the bean at the end of getView.
            convertView.setTag(R.id.tagHolder, holder);

        } else {

            holder = (ViewHolder) convertView.getTag(R.id.tagHolder);

        }
        TodoEventBean todoEventBean = mTodoEventBeansList.get(position);
        TypeRecord typeRecord = todoEventBean.getTypeRecord();
        List<IActiveEntity> elements = todoEventBean.getChildren();
        String labelElement = "";
        // Children are joined with ", ". A Surface shows as its zone label, " - ", then its own
        // label; other audited entities show their label, and any other type adds no text of its
        // own.
        if (elements != null && !elements.isEmpty()) {
             boolean first = true;
            for (IActiveEntity element : elements) {
                // first is cleared only after a label is written, so no separator comes before the
                // first label.
                if (!first) {
                    labelElement += ", ";
                }
                if (element instanceof Surface) {
                    Surface surface = (Surface) element;
                    labelElement += surface.getZone().getLabel() + " - " + surface.getLabel();
                    first = false;
                } else if (element instanceof AbstractAuditedDataComponentEntity) {
                    AbstractAuditedDataComponentEntity aade = (AbstractAuditedDataComponentEntity) element;
                    labelElement += aade.getLabel();
                    first = false;
                }

            }
        }

        // Color and icon gestion
        try{
            // The processus is loaded by id for its colour. On a PlatformException the icon work
            // below is skipped and the error is logged, but the texts are still set.
            Processus processus = ProcessusDAO.getInstance().findById(typeRecord.getProcessus().getId());
            String icon = null;
            if (typeRecord.getIcon() != null) {
                icon = typeRecord.getIcon().getName();
            }
            // Reset to the default icon with no tint first, since a recycled row may still carry
            // the previous row's image and filter.
            holder.imageRecord.setImageResource(R.drawable.icon_section);
            holder.imageRecord.clearColorFilter();
            if (icon != null && !icon.isEmpty()) {
                File f = FileHelper.getIcon(icon);
                // The custom icon is loaded only when its file is present; otherwise the default
                // icon stays. The icon's hash is passed along with the file path.
                if (f.exists()) {
                    ImageLoaderHelper.getInstance().loadImage(mContext, holder.imageRecord, f.getAbsolutePath(),typeRecord.getIcon().getHash());
                }
            }
            String color = processus.getColor();
            if (color != null && !color.isEmpty()) {
                // The processus colour, parsed by Color.parseColor, tints the icon; a null or
                // empty colour leaves it untinted.
                holder.imageRecord.setColorFilter(Color.parseColor(color));
            }

        } catch(PlatformException e){
            mLogger.error("Error during load processus", e);
        }
        holder.typeRecordElement.setText(typeRecord.getName());
        holder.recordElement.setText(labelElement);
        holder.todoTaskNumber.setText(String.valueOf(todoEventBean.getRemaining()));
        // The plain tag carries the bean, so the row's event can be read back from its view.
        convertView.setTag(todoEventBean);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mFrequencesCodes;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no sections, every section maps to position 0.
        if (mFrequencesIndices.size() == 0) {
            return 0;
        }

        // Out-of-range indexes are clamped. With starts 0, 2, 5, section 7 becomes 2 and returns
        // 5, and section -1 becomes 0 and returns 0.
        if (sectionIndex >= mFrequencesIndices.size()) {
            sectionIndex = mFrequencesIndices.size() - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        return mFrequencesIndices.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start that is greater than position. With
        // starts 0, 2, 5, position 3 stops at 5 and returns 1, and position 6 passes all starts
        // and returns 2. With no sections the result is -1.
        for (int i = 0; i < mFrequencesIndices.size(); i++) {
            if (position < mFrequencesIndices.get(i)) {
                return i - 1;
            }
        }
        return mFrequencesIndices.size() - 1;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {

            holder = new HeaderViewHolder();
            // create layout
            convertView = mLayoutInflater.inflate(R.layout.todo_header, parent, false);

            holder.frequenceText = (TextView) convertView.findViewById(R.id.frequenceText);
            convertView.setTag(R.id.tagHolder, holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag(R.id.tagHolder);
        }

        // The header label is the row's frequence label, matching the grouping used by
        // getHeaderId.
        String headerFrequence = mTodoEventBeansList.get(position).getFrequence().getLabel();
        holder.frequenceText.setText(headerFrequence);
        holder.frequenceText.setTextColor(mContext.getResources().getColor(R.color.eezyWhite));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose frequences have the same id share one header; the id is narrowed to int and
        // then widened back to long.
        return mTodoEventBeansList.get(position).getFrequence().getId().intValue();
    }
}
