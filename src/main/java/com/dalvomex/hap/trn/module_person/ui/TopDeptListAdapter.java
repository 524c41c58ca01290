/*
 * Lists the top-level orgs of a Contact, each row showing the org's name and icon over a nested
 * list of one or two entries that can be folded away. getView builds that nested list per row: the
 * org itself under a fixed label, plus an entry for the user's own org path. That second entry
 * appears only when the current user's org chain starts at this org and has more than one entry.
 * selectedDepts holds the fold state, read when a row is bound and flipped by taps on the row
 * header. Tapping a nested entry starts DeptActivity with that org's id, its name and a breadcrumb
 * list.
 */
package com.dalvomex.hap.trn.module_person.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvomex.hap.trn.R;
import com.dalvomex.hap.trn.module_person.business.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class TopDeptListAdapter extends BaseAdapter {

    private Context context;
    private List<Contact.Org> depts;

    /**
     * Orgs whose nested list is folded; an org absent from here shows its list expanded, so every
     * row starts expanded.
     */
    private List<Contact.Org> selectedDepts = new ArrayList<>();

    /**
     * The current user's org chain as the Contact supplies it. Index 0 is compared with a
     * top-level org's id, and the last entry becomes the user's own org entry.
     */
    private List<Contact.CurrentUserOrg> userDept;


    TopDeptListAdapter(Context context, Contact contact) {
        this.context = context;
        this.depts = contact.getData();
        this.userDept = contact.getCurrentUserOrg();

    }

    @Override
    public int getCount() {
        return depts.size();
    }

    @Override
    public Object getItem(int i) {
        return depts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_top_dept_list, viewGroup, false);
            holder = new ViewHolder();
            holder.topView = view.findViewById(R.id.topView);
            holder.textView = ((TextView) view.findViewById(R.id.topDeptTv));
            holder.orgLV = ((ListView) view.findViewById(R.id.orgLV));
            holder.icon = ((SimpleDraweeView) view.findViewById(R.id.icon));
            holder.indicator = ((ImageView) view.findViewById(R.id.indicator));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is set again on each bind so it captures this position and holder. A tap on
        // a folded org expands it and drops it from selectedDepts; any other tap folds it and adds
        // it.
        holder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folded state of the tapped org is looked up by org code.
                boolean isSelected = false;
                for (Contact.Org dept : selectedDepts) {
                    if (dept.getCode().equals(depts.get(i).getCode())) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    holder.orgLV.setVisibility(View.VISIBLE);
                    selectedDepts.remove(depts.get(i));
                    holder.indicator.setImageResource(R.mipmap.less);
                } else {
                    holder.orgLV.setVisibility(View.GONE);
                    holder.indicator.setImageResource(R.mipmap.more);
                    selectedDepts.add(depts.get(i));
                }
            }
        });
        // A recycled view shows this org's own folded state, not the one it was bound to before.
        boolean isFolded = selectedDepts.contains(depts.get(i));
        holder.orgLV.setVisibility(isFolded ? View.GONE : View.VISIBLE);
        holder.indicator.setImageResource(isFolded ? R.mipmap.more : R.mipmap.less);
        holder.textView.setText(depts.get(i).getName());
        Uri uri = Uri.parse("res://com.dalvomex.hap.fv/" + R.mipmap.dept_icon);
        holder.icon.setImageURI(uri);
        // First nested entry: the top-level org itself, shown under a fixed display label.
        Contact.CurrentUserOrg dept = new Contact.CurrentUserOrg();
        dept.setDesplayName("组织架构");
        dept.setOrgname(depts.get(i).getName());
        dept.setOrgcode(depts.get(i).getCode());
        dept.setOrgid(depts.get(i).getId());
        final List<Contact.CurrentUserOrg> dps = new ArrayList<>();
        dps.add(dept);
        // A chain of one entry adds nothing beyond the top-level org, so the user entry needs at
        // least two entries and needs the chain to begin at this org.
        if (userDept.size() > 1) {
            if (userDept.get(0).getOrgid() == depts.get(i).getId()) {
                String userDeptName = "";
                // Joins the names from index 1 on with "-", leaving out the head org; names [Head,
                // Sales, East] give "Sales-East".
                for (int j = 1; j < userDept.size(); j++) {
                    userDeptName += (j == 1 ? "" : "-") + userDept.get(j).getOrgname();
                }
                Contact.CurrentUserOrg userOrg = new Contact.CurrentUserOrg();
                userOrg.setDesplayName(userDeptName);
                // The entry opens the deepest org in the chain, while its label shows the whole
                // path below the head.
                userOrg.setOrgname(userDept.get(userDept.size() - 1).getOrgname());
                userOrg.setOrgcode(userDept.get(userDept.size() - 1).getOrgcode());
                userOrg.setOrgid(userDept.get(userDept.size() - 1).getOrgid());
                dps.add(userOrg);
            }
        }
        OrgLVAdapter adapter = new OrgLVAdapter(dps);
        holder.orgLV.setAdapter(adapter);
        // j indexes dps, so 0 is the top-level org and 1 is the user's org entry.
        holder.orgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                Intent intent = new Intent(context, DeptActivity.class);
                // The org id goes under the Contact class name as its key, and the org name is
                // passed as the title.
                intent.putExtra(Contact.class.getName(), dps.get(j).getOrgid());
                intent.putExtra("title", dps.get(j).getOrgname());
                List<Contact.Org> orgs = new ArrayList<>();
                if (j == 0) {//顶级部门
                    orgs.add(depts.get(i));
                } else {
                    // For the user's entry the breadcrumbs are the whole chain, head included,
                    // rebuilt as Org objects that carry only name and id.
                    for (Contact.CurrentUserOrg cuo : userDept
                            ) {
                        Contact.Org org = new Contact.Org();
                        org.setName(cuo.getOrgname());
                        org.setId(cuo.getOrgid());
                        orgs.add(org);
                    }
                }

                intent.putExtra("crumbsData", (Serializable) orgs);
                context.startActivity(intent);
            }
        });
        return view;
    }

    private class ViewHolder {
        View topView;
        TextView textView;
        ListView orgLV;
        SimpleDraweeView icon;
        ImageView indicator;
    }

    /**
     * Backs each row's nested list with the entries built in getView, showing each entry by its
     * display name.
     */
    private class OrgLVAdapter extends BaseAdapter {

        private List<Contact.CurrentUserOrg> depts;

        OrgLVAdapter(List<Contact.CurrentUserOrg> dps) {
            depts = dps;
        }

        @Override
        public int getCount() {
            return depts.size();
        }

        @Override
        public Object getItem(int i) {
            return depts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, since the passed-in view is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.item_item_top_dept_list, viewGroup, false);
            TextView textView = ((TextView) view.findViewById(R.id.topDeptTv));
            textView.setText(depts.get(i).getDesplayName());
            return view;
        }
    }
}
