package com.seltaren.eezytrace.service.todo;

import android.util.Pair;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.app.helper.TypeRecordHelper;
import com.seltaren.eezytrace.beans.todo.frequency.TypeFrequencyFactory;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.helper.CalendarHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public class TodoService {

    /**
     * Lazily created single instance, so the calendar and day below are read from the session once
     * per process until invalidateAll.
     */
    private static TodoService mTodoService;
    /**
     * Session work calendar, used only to derive mCurrentDay here and in invalidateAll.
     */
    private static WorkCalendar mWorkCalendar;
    /**
     * Start day taken from the session calendar; it goes into almost every tag set, so entries
     * computed for another day never match.
     */
    private static Date mCurrentDay;

    /**
     * Building the instance is what first fills the static calendar and day; static helpers that
     * read mCurrentDay depend on getInstance having run.
     */
    private TodoService() throws PlatformException {
        mWorkCalendar = CalendarHelper.getWorkCalendarFromSession();
        mCurrentDay = CalendarHelper.getStartDateFromSession(mWorkCalendar);
    }

    /**
     * The instance is created on first call and reused afterwards; a PlatformException from the
     * session lookup leaves it null, so the next call tries again.
     */
    public static TodoService getInstance() throws PlatformException {
        if (mTodoService == null) {
            mTodoService = new TodoService();
        }
        return mTodoService;
    }

    /**
     * Maps a hash to its cached value, which is a boxed Long count or a frequency map; this object
     * is also the lock guarding all three maps.
     */
    private final static Map<String, Object> CACHE = new HashMap<>();
    /**
     * Reverse index from a tag to every hash stored under it, used by invalidateTag to find the
     * entries to drop.
     */
    private final static Map<String, Set<String>> CACHE_TAGS = new HashMap<>();
    /**
     * Tag set of each cached hash; a cache hit in a helper copies this set into the caller's tags
     * so the caller's entry stays tied to the same invalidations.
     */
    private final static Map<String, Set<String>> CACHE_HASH_TAGS = new HashMap<>();

    /**
     * Drops every entry and rereads calendar and day under the same lock, so any hash computed
     * afterwards uses the new day.
     */
    public static void invalidateAll() throws PlatformException {
        synchronized (CACHE) {
            CACHE.clear();
            CACHE_TAGS.clear();
            CACHE_HASH_TAGS.clear();

            mWorkCalendar = CalendarHelper.getWorkCalendarFromSession();
            mCurrentDay = CalendarHelper.getStartDateFromSession(mWorkCalendar);
        }
    }

    /**
     * Removes every entry listed under the tag, plus its tag record. A removed hash may still be
     * listed under its other tags; a later invalidation of those only removes keys that are
     * already gone.
     */
    public static void invalidateTag(String tag) {
        synchronized (CACHE) {
            if (CACHE_TAGS.containsKey(tag)) {
                Set<String> hashes = CACHE_TAGS.get(tag);
                for (String hash : hashes) {
                    CACHE.remove(hash);
                    CACHE_HASH_TAGS.remove(hash);
                }
                CACHE_TAGS.remove(tag);
            }
        }
    }

    /**
     * Presence and lookup take the lock separately; callers call this first and then getFromCache.
     */
    private static boolean hasInCache(String hash) {
        synchronized (CACHE) {
            return CACHE.containsKey(hash);
        }
    }

    /**
     * Returns null for a hash that is not cached.
     */
    private static Object getFromCache(String hash) {
        synchronized (CACHE) {
            return CACHE.get(hash);
        }
    }

    /**
     * Stores the value with its tag set and adds the hash to each tag's reverse set, creating that
     * set the first time a tag is seen. The set object itself is stored, not a copy.
     */
    private static void putInCache(String hash, Object object, Set<String> tags) {
        synchronized (CACHE) {
            CACHE.put(hash, object);
            CACHE_HASH_TAGS.put(hash, tags);
            for (String tag : tags) {
                Set<String> hashes;
                if (CACHE_TAGS.containsKey(tag)) {
                    hashes = CACHE_TAGS.get(tag);
                } else {
                    hashes = new HashSet<>();
                    CACHE_TAGS.put(tag, hashes);
                }
                hashes.add(hash);
            }
        }
    }

    /**
     * Carries the hash and tags of the remaining-events entry so the reader and the in-place
     * updater compute the same key.
     */
    public static class TagHash {
        private Set<String> tags;
        private String hash;

        public Set<String> getTags() {
            return tags;
        }

        public void setTags(Set<String> tags) {
            this.tags = tags;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

    /**
     * Tags come from processus, session section, profile and current day; signing them with the
     * method name gives the key getRemainingTodoEvent stores under.
     */
    private static TagHash getHashRemainingTodoEvent(Processus processus, Profile profile) {

        Set<String> tags = HashHelper.computeTags(processus, SessionApplication.getInstance().getSection(), profile, mCurrentDay);
        String hash = HashHelper.hashSignature("getRemainingTodoEvent", tags);

        TagHash tagHash = new TagHash();
        tagHash.setHash(hash);
        tagHash.setTags(tags);

        return tagHash;
    }

    /**
     * Updates the cached frequency map in place instead of dropping it. With no cached map nothing
     * happens, and the next getRemainingTodoEvent loads fresh data. Only the bucket of the event's
     * frequency is touched, and an event is never added to a bucket here.
     */
    public static void invalidateRemainingTodoEvent(TodoEvent todoEvent, Processus processus, Profile profile) {
        TagHash tagHash = getHashRemainingTodoEvent(processus, profile);
        Map<Integer, FrequenceTodoBean> mapTodoBean = (Map<Integer, FrequenceTodoBean>) getFromCache(tagHash.getHash());
        if (mapTodoBean != null) {
            FrequenceTodoBean frequenceTodoBean = mapTodoBean.get(todoEvent.getFrequence().getId());
            // Empty or missing buckets are skipped; the bean is rebuilt from the event to get its
            // new remaining value.
            if (frequenceTodoBean != null && !frequenceTodoBean.getTodoEventBeans().isEmpty()) {
                TodoEventBean todoEventBean = new TodoEventBean();
                todoEventBean.fill(todoEvent);
                if (todoEventBean.getRemaining() > 0L) {
                    int index = frequenceTodoBean.getTodoEventBeans().indexOf(todoEventBean);
                    // An event missing from the list is not one of this processus and profile.
                    if (index >= 0) {
                        TodoEventBean eventBean = frequenceTodoBean.getTodoEventBeans().get(index);
                        eventBean.setRemaining(todoEventBean.getRemaining());
                    }
                } else {
                    // Nothing left to do for this event, so it leaves the list. For example, a
                    // bucket holding one bean whose event now has 0 remaining ends up empty.
                    frequenceTodoBean.getTodoEventBeans().remove(todoEventBean);
                }
            }
            // An emptied bucket removes its frequency key, so callers never see a frequency with
            // no pending events.
            if (frequenceTodoBean != null && frequenceTodoBean.getTodoEventBeans() != null && frequenceTodoBean.getTodoEventBeans().isEmpty()) {
                mapTodoBean.remove(todoEvent.getFrequence().getId());
            }
        }
    }

    /**
     * Returns the cached map object itself, so holders see later updates from
     * invalidateRemainingTodoEvent. On a miss, events for the processus, profile, session section
     * and current date are loaded with no frequency given.
     */
    public Map<Integer, FrequenceTodoBean> getRemainingTodoEvent(Processus processus, Profile profile) throws PlatformException {
        TagHash tagHash = getHashRemainingTodoEvent(processus, profile);
        Map<Integer, FrequenceTodoBean> mapResult;
        if (hasInCache(tagHash.getHash())) {
            mapResult = (Map<Integer, FrequenceTodoBean>) getFromCache(tagHash.getHash());
        } else {
            List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByProcessusAndFrequence(processus, null, profile, SessionApplication.getInstance().getSection(), TimeHelper.getCurrentDate());
            // Sorting by frequency code first fixes the order in which beans enter each bucket;
            // the later sort by position is stable, so beans with equal positions keep this order.
            Collections.sort(todoEvents, new Comparator<TodoEvent>() {
                @Override
                public int compare(TodoEvent lhs, TodoEvent rhs) {
                    return lhs.getFrequence().getCode().compareTo(rhs.getFrequence().getCode());
                }
            });

            mapResult = new HashMap<>();

            // Only beans with remaining above zero are kept, grouped by frequency id. A frequency
            // whose events are all done gets no key at all.
            for (TodoEvent todoEvent : todoEvents) {
                TodoEventBean todoEventBean = new TodoEventBean();
                todoEventBean.fill(todoEvent);
                if (todoEventBean.getRemaining() > 0L) {
                    FrequenceTodoBean frequenceTodoBean = mapResult.get(todoEvent.getFrequence().getId());
                    if (frequenceTodoBean == null) {
                        frequenceTodoBean = new FrequenceTodoBean(todoEvent.getFrequence());

                    }
                    frequenceTodoBean.addTodoEventBean(todoEventBean);
                    // Put on every pass, which is harmless for a bucket already in the map.
                    mapResult.put(frequenceTodoBean.getFrequence().getId(), frequenceTodoBean);
                }
            }


            // Each bucket is then ordered by its type record position, ascending.
            for (Integer frequenceId : mapResult.keySet()) {
                FrequenceTodoBean frequenceTodoBean = mapResult.get(frequenceId);
                if (frequenceTodoBean.getTodoEventBeans() != null && !frequenceTodoBean.getTodoEventBeans().isEmpty()) {
                    List<TodoEventBean> todoBeansByFrequence = frequenceTodoBean.getTodoEventBeans();
                    if (todoBeansByFrequence != null && !todoBeansByFrequence.isEmpty()) {
                        Collections.sort(todoBeansByFrequence, new Comparator<TodoEventBean>() {
                            @Override
                            public int compare(TodoEventBean lhs, TodoEventBean rhs) {
                                int lhsPosition = lhs.getTypeRecord().getPosition();
                                int rhsPosition = rhs.getTypeRecord().getPosition();
                                // Example: positions 3 and 5 give -1, so position 3 comes first;
                                // equal positions give 0.
                                return lhsPosition == rhsPosition ? 0 : lhsPosition > rhsPosition ? 1 : -1;
                            }
                        });
                    }
                }
            }

            // Stored only under processus, section, profile and day tags, not event tags, so event
            // changes reach it through invalidateRemainingTodoEvent and not through invalidateTag
            // on an event.
            putInCache(tagHash.getHash(), mapResult, tagHash.getTags());
        }
        return mapResult;
    }

    /**
     * The frequency is part of both tags and hash, so each frequency gets its own count for the
     * same processus and profile.
     */
    public long countRemainingTodoEventByFrequence(Processus processus, Profile profile, Frequence frequence) throws PlatformException {
        long result = 0L;
        Set<String> tags = HashHelper.computeTags(processus, SessionApplication.getInstance().getSection(), profile, frequence, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoEventByFrequence", tags);
        if (hasInCache(hash)) {
            // The stored value is a boxed Long, so the cast unboxes it.
            result = (long) getFromCache(hash);
        } else {
            List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByProcessusAndFrequence(processus, frequence, profile, SessionApplication.getInstance().getSection(), TimeHelper.getCurrentDate());
            for (TodoEvent todoEvent : todoEvents) {
                // Each call adds the event's tags to this entry's tags before it is stored, so
                // invalidating any counted event also drops this total.
                result += countTodoEventResult(todoEvent, tags);
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Uses the section argument, not the session section, for tags and query; the DAO is given no
     * frequency.
     */
    public long countRemainingTodoList(TypeRecord typeRecord, List<Profile> profiles, Section section) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, section, profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoList", tags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByTypeRecordAndFrequence(typeRecord, null, profiles, section, TimeHelper.getCurrentDate());
            for (TodoEvent todoEvent : todoEvents) {
                result += countTodoEventResult(todoEvent, tags);
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * The hash includes type record, section, profiles and day, but the entry is tagged by the
     * element alone, so invalidating the element drops every variant. A null element caches a
     * count of zero.
     */
    public long countRemainingTodoList(Element element, TypeRecord typeRecord, Section section, List<Profile> profiles) throws PlatformException {
        long result = 0l;
        // Entry tags come from the element alone, while the hash also covers record, section,
        // profiles and day.
        Set<String> tags = HashHelper.computeTags(element);
        Set<String> hashTags = HashHelper.computeTags(element, typeRecord, section, profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoList-2", hashTags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            // The section argument changes only the hash; countTodoListByElement queries with the
            // session section.
            if (element != null) {
                result += countTodoListByElement(element, typeRecord, profiles, tags);
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Cached under the filter's tags only; the hash also covers record, session section, profiles
     * and day.
     */
    public long countRemainingTodoList(Filter filter, TypeRecord typeRecord, List<Profile> profiles) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(filter);
        Set<String> hashTags = HashHelper.computeTags(filter, typeRecord, SessionApplication.getInstance().getSection(), profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoList-6", hashTags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            if (filter != null) {
                // Records without a zone element list count the elements that match the single
                // filter.
                if (!TypeRecordHelper.hasElementListTypeZone(typeRecord)) {
                    result += countTodoListByElement(typeRecord, Lists.newArrayList(filter), profiles, tags);
                } else {
                    // A non-null one-filter list keeps the helpers from falling back to the type
                    // control's own filter list.
                    List<Filter> filters = Lists.newArrayList(filter);
                    // Each zone helper returns 0 unless the main type control's element list code
                    // equals its zone kind, so on a miss only the matching kind adds to the sum.
                    result += countTodoListByZoneStockage(typeRecord, profiles, filters, tags);
                    result += countTodoListByZoneMobile(typeRecord, profiles, filters, tags);
                    // Surface counting and standard-zone counting are exclusive here; the surface
                    // path gets no frequency.
                    if (ControlHelper.hasControlFormatListSurface(typeRecord)) {
                        result += countTodoListBySurface(typeRecord, null, profiles, filters, tags);
                    } else {
                        result += countTodoListByZoneStandard(typeRecord, profiles, filters, tags);
                    }
                }
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Tags are surface and profiles; a null surface caches 0.
     */
    public long countRemainingTodoList(Surface surface, TypeRecord typeRecord, Section section, List<Profile> profiles) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(surface, profiles);
        Set<String> hashTags = HashHelper.computeTags(surface, typeRecord, section, profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoList-3", hashTags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            if (surface != null) {
                List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findBySurface(TimeHelper.getCurrentDate(), surface, typeRecord, section, profiles);
                for (TodoEvent todoEvent : todoEvents) {
                    result += countTodoEventResult(todoEvent, tags);
                }
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Tags are zone and profiles, so invalidating the zone drops every record, section or day
     * variant. Counting happens only when the record's zone pair has a true flag and a non-null
     * zone type.
     */
    public long countRemainingTodoEventFromZone(Zone zone, TypeRecord typeRecord, Section section, List<Profile> profiles) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(zone, profiles);
        Set<String> hashTags = HashHelper.computeTags(zone, typeRecord, section, profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoEventFromZone", hashTags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            if (zone != null) {
                Pair<Boolean, EnumZoneType> zoneListPair = TypeRecordHelper.getElementListTypeZone(typeRecord);

                if (zoneListPair != null && zoneListPair.first != null && zoneListPair.first) {
                    if (zoneListPair.second != null) {
                        switch (zoneListPair.second) {
                            case ZONE_STOCKAGE:
                            case ZONE_MOBILE:
                                // Stockage and mobile zones count the zone's own events with the
                                // given section.
                                List<TodoEvent> todoEventZones = TodoEventDAO.getInstance().findByZone(TimeHelper.getCurrentDate(), zone, typeRecord, section, profiles);
                                if (todoEventZones != null && !todoEventZones.isEmpty()) {
                                    for (TodoEvent todoEventZone : todoEventZones) {
                                        result += countTodoEventResult(todoEventZone, tags);
                                    }
                                }
                                break;
                            // A standard zone whose control format lists surfaces counts surface
                            // events inside the zone, using the session section and no frequency;
                            // otherwise it counts the zone's events directly.
                            case ZONE_STANDARD:
                                if (ControlHelper.hasControlFormatListSurface(typeRecord)) {
                                    result += countTodoEventFromSurfaceOnZone(zone, typeRecord, null, profiles, tags);
                                } else {
                                    List<TodoEvent> todoEventZoneStandards = TodoEventDAO.getInstance().findByZone(TimeHelper.getCurrentDate(), zone, typeRecord, section, profiles);
                                    if (todoEventZoneStandards != null && !todoEventZoneStandards.isEmpty()) {
                                        for (TodoEvent todoEventZone : todoEventZoneStandards) {
                                            result += countTodoEventResult(todoEventZone, tags);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            // With no matching zone type, or a null zone, 0 is cached under the same tags.
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Counts surface-based events for one frequency; a null frequency caches 0.
     */
    public long countRemainingTodoList(Frequence frequence, TypeRecord typeRecord, Section section, List<Profile> profiles) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(frequence, profiles);
        Set<String> hashTags = HashHelper.computeTags(frequence, typeRecord, section, profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countRemainingTodoList-7", hashTags);
        if (hasInCache(hash)) {
            result = (long) getFromCache(hash);
        } else {
            if (frequence != null) {
                // No filters are passed, so countTodoListBySurface uses the type control's filter
                // list when it has one.
                result += countTodoListBySurface(typeRecord, frequence, profiles, null, tags);
            }
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Counts remaining work over every element of the main type control's element list that
     * matches the filters.
     */
    private long countTodoListByElement(TypeRecord typeRecord, List<Filter> filters, List<Profile> profiles, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, SessionApplication.getInstance().getSection(), profiles, filters, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListByElement", tags);
        if (hasInCache(hash)) {
            // On a hit, the stored tags, which include element and event tags, go into the
            // caller's set so the caller's entry is invalidated with this one.
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {

            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null && typeControl.getElementList() != null) {
                // A null filter list falls back to the type control's own filters; a non-null
                // list, even an empty one, is kept as given.
                if (filters == null && typeControl.getFilterList() != null) {
                    filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                }
                QueryCondition conditions = new QueryCondition();
                conditions.setFilters(filters);
                conditions.setElementList(typeControl.getElementList());

                List<Element> elements = ElementDAO.getInstance().find(conditions);
                for (Element element : elements) {
                    // Each element's count is itself cached under the element's tags, which are
                    // merged into this entry's tags.
                    result += countTodoListByElement(element, typeRecord, profiles, tags);
                }
            }
            // A record with no main type control or element list still caches 0, and its tags
            // still go to the caller.
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Per-element count. The entry is tagged by the element plus its events, and the hash also
     * covers record, session section, profiles and day.
     */
    private long countTodoListByElement(Element element, TypeRecord typeRecord, List<Profile> profiles, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(element);
        Set<String> hashTags = HashHelper.computeTags(element, typeRecord, SessionApplication.getInstance().getSection(), profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListByElement", hashTags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {
            List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByElement(TimeHelper.getCurrentDate(), element, typeRecord, SessionApplication.getInstance().getSection(), profiles);
            for (TodoEvent todoEvent : todoEvents) {
                // Event tags are added to this entry's tags, which are then copied to the
                // caller's set.
                result += countTodoEventResult(todoEvent, tags);
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Counts events across all stockage zones, only when the main type control's element list code
     * is ZONE_STOCKAGE ignoring case; otherwise 0 is cached.
     */
    private long countTodoListByZoneStockage(TypeRecord typeRecord, List<Profile> profiles, List<Filter> filters, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, SessionApplication.getInstance().getSection(), profiles, filters, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListByZoneStockage", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {
            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null && typeControl.getElementList() != null && typeControl.getElementList().getCode().equalsIgnoreCase(EnumElementList.ZONE_STOCKAGE.name())) {
                if (filters == null && typeControl.getFilterList() != null) {
                    filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                }
                List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByAllStockageZone(TimeHelper.getCurrentDate(), typeRecord, null, SessionApplication.getInstance().getSection(), profiles, filters);
                for (TodoEvent todoEvent : todoEvents) {
                    result += countTodoEventResult(todoEvent, tags);
                }
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Same pattern for mobile zones, gated on the ZONE_MOBILE code.
     */
    private long countTodoListByZoneMobile(TypeRecord typeRecord, List<Profile> profiles, List<Filter> filters, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, SessionApplication.getInstance().getSection(), profiles, filters, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListByZoneMobile", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {
            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null && typeControl.getElementList() != null && typeControl.getElementList().getCode().equalsIgnoreCase(EnumElementList.ZONE_MOBILE.name())) {
                if (filters == null && typeControl.getFilterList() != null) {
                    filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                }
                List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByAllMobileZone(TimeHelper.getCurrentDate(), typeRecord, null, SessionApplication.getInstance().getSection(), profiles, filters);
                for (TodoEvent todoEvent : todoEvents) {
                    result += countTodoEventResult(todoEvent, tags);
                }
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Same pattern for standard zones, gated on the ZONE_STANDARD code.
     */
    private long countTodoListByZoneStandard(TypeRecord typeRecord, List<Profile> profiles, List<Filter> filters, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, SessionApplication.getInstance().getSection(), profiles, filters, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListByZoneStandard", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {
            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null && typeControl.getElementList() != null && typeControl.getElementList().getCode().equalsIgnoreCase(EnumElementList.ZONE_STANDARD.name())) {
                if (filters == null && typeControl.getFilterList() != null) {
                    filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                }
                List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByAllStandardZone(TimeHelper.getCurrentDate(), typeRecord, null, SessionApplication.getInstance().getSection(), profiles, filters);
                for (TodoEvent todoEvent : todoEvents) {
                    result += countTodoEventResult(todoEvent, tags);
                }
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * The frequency is part of the tags and may be null when called from the filter overload.
     */
    private long countTodoListBySurface(TypeRecord typeRecord, Frequence frequence, List<Profile> profiles, List<Filter> filters, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(typeRecord, frequence, SessionApplication.getInstance().getSection(), profiles, filters, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoListBySurface", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {
            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null) {
                // A ZONE_STANDARD list counts surface events by filters, a FREQUENCE list counts
                // them by frequency; any other code leaves 0.
                if (typeControl.getElementList() != null && typeControl.getElementList().getCode().equalsIgnoreCase(EnumElementList.ZONE_STANDARD.name())) {
                    if (filters == null && typeControl.getFilterList() != null) {
                        filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                    }
                    List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByTypeSurfaceZoneByFilters(TimeHelper.getCurrentDate(), typeRecord, SessionApplication.getInstance().getSection(), profiles, frequence, filters);
                    for (TodoEvent todoEvent : todoEvents) {
                        result += countTodoEventResult(todoEvent, tags);
                    }
                } else if (typeControl.getElementList() != null && typeControl.getElementList().getCode().equalsIgnoreCase(EnumElementList.FREQUENCE.name())) {
                    if (filters == null && typeControl.getFilterList() != null) {
                        filters = Lists.newArrayList(typeControl.getFilterList().getFilters());
                    }
                    List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByTypeSurfaceFrequence(TimeHelper.getCurrentDate(), typeRecord, SessionApplication.getInstance().getSection(), profiles, frequence, filters);
                    for (TodoEvent todoEvent : todoEvents) {
                        result += countTodoEventResult(todoEvent, tags);
                    }
                }
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Counts surface events inside one zone, only when the main list code is ZONE_STANDARD; the
     * null check on the code avoids comparing with null.
     */
    private long countTodoEventFromSurfaceOnZone(Zone zone, TypeRecord typeRecord, Frequence frequence, List<Profile> profiles, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(zone, typeRecord, frequence, SessionApplication.getInstance().getSection(), profiles, mCurrentDay);
        String hash = HashHelper.hashSignature("countTodoEventFromSurfaceOnZone", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {

            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);
            if (typeControl != null && typeControl.getElementList() != null && typeControl.getElementList().getCode() != null && EnumElementList.ZONE_STANDARD.name().equalsIgnoreCase(typeControl.getElementList().getCode())) {
                List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByTypeSurfaceZone(TimeHelper.getCurrentDate(), typeRecord, SessionApplication.getInstance().getSection(), profiles, frequence, zone);
                for (TodoEvent todoEvent : todoEvents) {
                    result += countTodoEventResult(todoEvent, tags);
                }
            }
            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }

    /**
     * Remaining work for one event, cached under the event's own tags, which are also added to the
     * caller's set.
     */
    private long countTodoEventResult(TodoEvent todoEvent, Set<String> parentTags) throws PlatformException {
        long result = 0l;
        Set<String> tags = HashHelper.computeTags(todoEvent);
        String hash = HashHelper.hashSignature("long countTodoEventResult", tags);
        if (hasInCache(hash)) {
            parentTags.addAll(CACHE_HASH_TAGS.get(hash));
            result = (long) getFromCache(hash);
        } else {

            TypeFrequencyFactory typeFrequencyFactory = new TypeFrequencyFactory();
            // The provider is picked from the event's frequency; with no provider the event counts
            // 0.
            TodoFrequencyProvider todoFrequencyProvider = typeFrequencyFactory.getInstanceWithCode(todoEvent.getFrequence());

            if (todoFrequencyProvider != null) {
                // Counting happens only when the provider reports it is ready for the session
                // section; otherwise 0 is cached for this event.
                if (todoFrequencyProvider.isReadyToCalculate(SessionApplication.getInstance().getSection())) {
                    // Only a shortfall counts: expected 5 and done 2 give 3, while done 7 gives 0,
                    // never a negative value.
                    if (todoEvent.getTodoExpected() > todoEvent.getTodoDone()) {
                        result += (todoEvent.getTodoExpected() - todoEvent.getTodoDone());
                    }
                }
            }

            parentTags.addAll(tags);
            putInCache(hash, result, tags);
        }
        return result;
    }
}
