/*
 * Holds one user-defined set of criteria for listing proposals (type, currency, amount and rate
 * ranges, region, phone, sort order, flags) together with the two proposal counts last computed
 * for it. Every criterion starts at a NONE_ value, which means that criterion does not constrain
 * anything. getTitle turns the criteria into a readable caption, and copy and
 * createCopyPlusOnlyNew give the database helper a second filter so it can count only new
 * proposals. convertToJSON and setFromJSON use the same key names, so a filter saved by one can be
 * read back by the other.
 */
package com.renlemex.filters;

import android.content.res.Resources;

import com.renlemex.R;
import com.renlemex.common.App;
import com.renlemex.db.Contract;

import org.json.JSONException;
import org.json.JSONObject;

public class ProposalsFilter {
    /**
     * Sentinel values meaning "not set". The float ones widen to -1.0 when stored in the double
     * fields, and getTitle checks for them with exact equality, so a range bound of exactly -1
     * counts as no bound.
     */
    public static final int NONE_TYPE = -1;
    public static final String NONE_CURRENCY = "";
    public static final float NONE_AMOUNT = -1;
    public static final float NONE_RATE = -1;
    public static final String NONE_REGION = "";
    public static final String NONE_PHONE = "";
    public static final int NONE_ORDER = -1;

    public static final int ORDER_BY_DATE = 0;
    public static final int ORDER_BY_RATE = 1;
    public static final int ORDER_BY_AMOUNT = 2;

    public static final int ORDER_DIRECTION_ASC = 0;
    public static final int ORDER_DIRECTION_DESC = 1;

    public static final int TYPE__USER_FILTER = 0;
    public static final int TYPE__NEW_USER_FILTER = 1;
    public static final int TYPE__HIDDEN_PROPOSALS_FILTER = 2;
    public static final int TYPE__USER_PROPOSALS_FILTER = 3;

    private int _type = NONE_TYPE;
    private String _currency = NONE_CURRENCY;
    private double _amountMin = NONE_AMOUNT;
    private double _amountMax = NONE_AMOUNT;
    private double _rateMin = NONE_RATE;
    private double _rateMax = NONE_RATE;
    private String _region = NONE_REGION;
    private boolean _visible = true;
    private boolean _onlyNew = false;
    private String _phone = NONE_PHONE;
    /**
     * The default sort is by date, ascending. Sort settings are not used in getTitle.
     */
    private int _order = ORDER_BY_DATE;
    private int _orderDir = ORDER_DIRECTION_ASC;
    /**
     * These counts are results, not criteria. They are filled by updateProposalsCounts and are
     * still copied and serialized along with the criteria.
     */
    private long _countProposals = 0;
    private long _countNewProposals = 0;
    private boolean _arrive = false;
    private boolean _proved = false;

    public void setType(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public void setCurrency(String currency) {
        _currency = currency;
    }

    public String getCurrency() {
        return _currency;
    }

    public void setAmountMin(double amount) {
        _amountMin = amount;
    }

    public double getAmountMin() {
        return _amountMin;
    }

    public void setAmountMax(double amount) {
        _amountMax = amount;
    }

    public double getAmountMax() {
        return _amountMax;
    }

    public void setRateMin(double rate) {
        _rateMin = rate;
    }

    public double getRateMin() { return _rateMin; }

    public void setRateMax(double rate) {
        _rateMax = rate;
    }

    public double getRateMax() {
        return _rateMax;
    }

    public void setRegion(String region) {
        _region = region;
    }

    public String getRegion() {
        return  _region;
    }

    public void setOrder(int order) {
        _order = order;
    }

    public int getOrder() {
        return  _order;
    }

    public void setOrderDir(int dir) {
        _orderDir = dir;
    }

    public int getOrderDir() {
        return  _orderDir;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean getVisible() {
        return _visible;
    }

    public void setOnlyNew(boolean onlyNew) {
        _onlyNew = onlyNew;
    }

    public boolean getOnlyNew() {
        return _onlyNew;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public String getPhone() {
        return _phone;
    }

    public long getCountProposals() {
        return _countProposals;
    }

    public void setCountProposals(long count) {
        _countProposals = count;
    }

    public long getCountNewProposals() {
        return _countNewProposals;
    }

    public void setCountNewProposals(long count) {
        _countNewProposals = count;
    }

    public void setArrive(boolean arrive) {
        _arrive = arrive;
    }

    public boolean getArrive() {
        return _arrive;
    }

    public void setProved(boolean proved) {
        _proved = proved;
    }

    public boolean getProved() {
        return _proved;
    }

    /**
     * Builds the caption from resource strings. If type, currency, both rate bounds, both amount
     * bounds, arrive and proved all hold their defaults, it returns the all_proposals string.
     * Region, phone, visible, onlyNew and order never change the caption. Otherwise the parts are
     * appended in a fixed order, each followed by a space, so the result ends with a trailing
     * space. For example, BID, "USD", rateMin 60, no rateMax and amountMin 1000.4 give "<bid> USD
     * <po> 60.0 <and_more> <from> 1000 ".
     */
    public String getTitle() {
        String title = "";
        Resources res= App.getContext().getResources();

        if (getType() == ProposalsFilter.NONE_TYPE
                && getCurrency().compareTo(ProposalsFilter.NONE_CURRENCY) == 0
                && getRateMin() == ProposalsFilter.NONE_RATE
                && getRateMax() == ProposalsFilter.NONE_RATE
                && getAmountMin() == ProposalsFilter.NONE_AMOUNT
                && getAmountMax() == ProposalsFilter.NONE_AMOUNT
                && !getArrive()
                && !getProved()) {
            title = res.getString(R.string.all_proposals);
        } else {
            // A type that is set but is neither BID nor ASK adds no word. It still keeps the
            // caption off the all_proposals text.
            if (getType() == Contract.ProposalEntry.PROPOSAL_TYPE_BID) {
                title += res.getString(R.string.proposal_type_bid) + " ";
            } else if (getType() == Contract.ProposalEntry.PROPOSAL_TYPE_ASK) {
                title += res.getString(R.string.proposal_type_ask) + " ";
            }

            if (getCurrency().compareTo(ProposalsFilter.NONE_CURRENCY) != 0) {
                title += getCurrency() + " ";
            }

            // Rate bounds are printed through String.valueOf(double), so 60 shows as "60.0".
            // One-sided ranges use the "and more" and "and less" wording instead of "min-max".
            if (getRateMin() != ProposalsFilter.NONE_RATE && getRateMax() != ProposalsFilter.NONE_RATE) {
                title += res.getString(R.string.po) + " " + String.valueOf(getRateMin()) + "-" + String.valueOf(getRateMax()) + " ";
            }
            else if (getRateMin() != ProposalsFilter.NONE_RATE && getRateMax() == ProposalsFilter.NONE_RATE) {
                title += res.getString(R.string.po) + " " + String.valueOf(getRateMin()) + " " + res.getString(R.string.proposal_rate_and_more) + " ";
            }
            else if (getRateMin() == ProposalsFilter.NONE_RATE && getRateMax() != ProposalsFilter.NONE_RATE) {
                title += res.getString(R.string.po) + " " + String.valueOf(getRateMax()) + " " + res.getString(R.string.proposal_rate_and_less) + " ";
            }

            if (getAmountMin() != ProposalsFilter.NONE_AMOUNT) {
                // Amounts are rounded to whole numbers for display only. 1000.5 shows as 1001, and
                // the stored value stays unchanged.
                title += res.getString(R.string.proposal_amount_from) + " " + String.valueOf(Math.round(getAmountMin())) + " ";
            }
            if (getAmountMax() != ProposalsFilter.NONE_AMOUNT) {
                title += res.getString(R.string.proposal_amount_to) + " " + String.valueOf(Math.round(getAmountMax())) + " ";
            }

            if (getProved()) {
                title += res.getString(R.string.filter_title_part_proved) + " ";
            }

            if (getArrive()) {
                title += res.getString(R.string.filter_title_part_arrive) + " ";
            }
        }
        return title;
    }

    /**
     * Overwrites every field of this filter with the values of f, counts included, while keeping
     * this object's identity. String fields end up shared with f.
     */
    public void copy(ProposalsFilter f) {
        setType(f.getType());
        setCurrency(f.getCurrency());
        setAmountMin(f.getAmountMin());
        setAmountMax(f.getAmountMax());
        setRateMin(f.getRateMin());
        setRateMax(f.getRateMax());
        setRegion(f.getRegion());
        setVisible(f.getVisible());
        setOnlyNew(f.getOnlyNew());
        setPhone(f.getPhone());
        setOrder(f.getOrder());
        setOrderDir(f.getOrderDir());
        setCountProposals(f.getCountProposals());
        setCountNewProposals(f.getCountNewProposals());
        setArrive(f.getArrive());
        setProved(f.getProved());
    }

    /**
     * Returns a separate filter with the same criteria plus onlyNew, so this filter itself is
     * never changed.
     */
    public ProposalsFilter createCopyPlusOnlyNew() {
        ProposalsFilter f = new ProposalsFilter();
        f.copy(this);
        f.setOnlyNew(true);
        return f;
    }

    /**
     * Runs two count queries through the helper. The first uses this filter as it stands, and the
     * second uses an onlyNew copy. This filter's onlyNew setting therefore affects the first
     * count.
     */
    public void updateProposalsCounts(Contract.ProposalsReaderDbHelper dbHelper) {
        setCountProposals(dbHelper.selectCountProposalsByFilter(this));
        setCountNewProposals(dbHelper.selectCountProposalsByFilter(createCopyPlusOnlyNew()));
    }

    /**
     * Writes every field under a fixed key, including the computed counts.
     */
    public JSONObject convertToJSON() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("type", _type);
        obj.put("currency", _currency);
        obj.put("amountMin", _amountMin);
        obj.put("amountMax", _amountMax);
        obj.put("rateMin", _rateMin);
        obj.put("rateMax", _rateMax);
        obj.put("region", _region);
        obj.put("visible", _visible);
        obj.put("onlyNew", _onlyNew);
        obj.put("phone", _phone);
        obj.put("order", _order);
        obj.put("orderDir", _orderDir);
        obj.put("countProposals", _countProposals);
        obj.put("countNewProposals", _countNewProposals);
        obj.put("arrive", _arrive);
        obj.put("proved", _proved);

        return obj;
    }

    /**
     * Assigns fields directly in key order. Every key except "phone" is required: a missing or
     * wrongly typed key throws JSONException part-way through, leaving the fields before it
     * already overwritten.
     */
    public void setFromJSON(JSONObject obj) throws JSONException {
        _type = obj.getInt("type");
        _currency = obj.getString("currency");
        _amountMin = obj.getDouble("amountMin");
        _amountMax = obj.getDouble("amountMax");
        _rateMin = obj.getDouble("rateMin");
        _rateMax = obj.getDouble("rateMax");
        _region = obj.getString("region");
        _visible = obj.getBoolean("visible");
        _onlyNew = obj.getBoolean("onlyNew");
        // If the key is absent, _phone keeps its current value, which is NONE_PHONE for a freshly
        // created filter.
        if (obj.has("phone"))
            _phone = obj.getString("phone");
        _order = obj.getInt("order");
        _orderDir = obj.getInt("orderDir");
        // The counts are read back with getInt although they are written from long fields.
        _countProposals = obj.getInt("countProposals");
        _countNewProposals = obj.getInt("countNewProposals");
        _arrive = obj.getBoolean("arrive");
        _proved = obj.getBoolean("proved");
    }
}
