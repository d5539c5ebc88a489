/*
 * Lists the current account's groups as editable rows, each with a member counter and a plus or
 * minus button, and writes the user's changes back through the content resolver. Row positions in
 * te_hd match the group rows loaded into fGrp, and null slots keep that match for skipped groups.
 * Minus only clears and hides a row, and the typed name is only normalised on screen. Saving then
 * creates new groups, drops empty duplicates, applies renames and deletions, and finally asks
 * whether to merge remaining duplicates. Member counts come from the contacts data (database 0) or
 * the tasks data (database 2).
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirex.R;
import com.belbelor.INT;
import com.belbelor.STR;
import com.belbelor.account;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.dat_arr;
import com.belbelor.enabled;
import com.belbelor.list_util;
import com.belbelor.setup;
import com.belbelor.tokens;

import java.util.Collections;

public class settings_groups extends Activity implements View.OnClickListener
{
	/**
	 * Passed to util.BlkView as a size argument when the counter view of each row is built.
	 */
	private static final int CNT_FIELD = 55;
	/**
	 * Editable rows get WTOT - 15 = 190 as edit mode, while read-only rows use mode 1 and a title
	 * width of 204 plus ExtDiff.
	 */
	private static final int WTOT = 205;

	private String TAG_C = "settings_groups";

	/**
	 * Column 0 holds the group row id and column 4 its description; row n is also used to build
	 * the sync-adapter account in GroupUri.
	 */
	private dat_arr fGrp = new dat_arr();

	/**
	 * One row per fGrp entry in the same order, null where Get_Group gave no name, plus the
	 * trailing empty entry used for adding.
	 */
	private list_TEdit te_hd = new list_TEdit();
	private LinearLayout fLa;
	/**
	 * The database not shown: 2 when the current one is 0, else 0.
	 */
	private int fInvDBn;

	private String TAG_S(String s)
	{
		return TAG_C + "." + s;
	}

	private TEdit teN(int i)
	{
		return te_hd.nth(i);
	}

	private boolean doEditN(int i)
	{
		return doEdit(teN(i));
	}

	/**
	 * AddGroupEntry labels editable rows with a single space and read-only rows with the indented
	 * name, so that label marks editability; a null row is never editable.
	 */
	private boolean doEdit(TEdit te)
	{
		if (te == null)
			return false;
		return util_base.eq(util_base.getTxt(te.vTitle), " ");
	}

	private String New_NamN(int i)
	{
		return New_Nam(teN(i));
	}

	private String New_DscN(int i)
	{
		return New_Dsc(teN(i));
	}

	private String RowID_N(int i)
	{
		return RowID(teN(i));
	}

	/**
	 * Editable rows take the typed text through CutSpec, while read-only rows keep their original
	 * name.
	 */
	private String New_Nam(TEdit te)
	{
		if (doEdit(te))
			return util_base.CutSpec(te.Edit_CLT(), true, false);
		return (te == null) ? "" : te.OrigNam();
	}

	private String New_Dsc(TEdit te)
	{
		return (te == null) ? "" : te.dsc;
	}

	private String RowID(TEdit te)
	{
		return (te == null) ? "" : te.rowID;
	}

	/**
	 * Returns the index of another row whose CutSpecial name equals row n's ignoring case, or -1
	 * if none or if row n's name is empty. With mustPrev only rows after n count, e.g. rows "Work"
	 * and "work" give 1 for n = 0 but -1 for n = 1, so each pair is reported once.
	 */
	private int DupGroup(int n, boolean mustPrev)
	{
		String nam = util_groups.CutSpecial(New_Nam(teN(n)));
		if (util_base.empty(nam))
			return -1;
		list_TEdit it = list_TEdit.start(te_hd);
		while (it.hasNext())
		{
			TEdit te = it.next();
			int i = it.iPos;
			if ((i == n) || (mustPrev && (i <= n)))
				continue;
			String nam2 = util_groups.CutSpecial(New_Nam(te));
			if (util_base.empty(nam2))
				continue;
			if (util_base.eqIgnore(nam, nam2))
				return i;
		} // while
		return -1;
	}

	/**
	 * Builds the group URI for the sync-adapter account of fGrp row n, narrowed to that row's
	 * group id.
	 */
	private Uri GroupUri(int n)
	{
		account acc = new account(fGrp, n, true, false);
		Uri uri = util.SyncAdapterUri(util.CC_GROUP_URI(), acc, true);
		return Uri.withAppendedPath(uri, RowID_N(n)); // open only one item
	}

	/**
	 * Acts only on editable rows already stored in the provider; the row's display is updated
	 * before the provider write, and nothing is written when SetGroupTitle reports no change.
	 */
	private void ChangeGroupName(int n, String newNam, String dsc)
	{
		if (!doEditN(n))
			return;
		if (util_base.empty(RowID_N(n)))
		{
			return;
		} // empty

		ContentValues values = new ContentValues();
		boolean change = util_groups.SetGroupTitle(values, newNam, dsc);
		if (!change)
			return;
		TEdit te = teN(n);
		if ((te != null))
			te.setGrpDsc(newNam, dsc);
		util_base.appResolver.update(GroupUri(n), values, null, null);
	} // ChangeGroupName

	/**
	 * The row is cleared and hidden when no real delete was requested, the row has no stored id,
	 * or the provider deleted something; if a real delete removed nothing, the row stays as it is.
	 * Returns the provider's delete count.
	 */
	private int DelGroup(int n, boolean doDel)
	{
		String rID = null;
		int res = 0;
		if (doDel)
		{
			rID = RowID_N(n);
			if (!util_base.empty(rID))
			{
				res = util_base.appResolver.delete(GroupUri(n), null, null);
			}
		} // doDel

		if (((!doDel) || (util_base.empty(rID)) || (res > 0)))
		{
			TEdit te = teN(n);
			te.setTxt("");
			te.img_plus = false;
			util_base.VisibleGone(te.vBlk, false);
		}

		if (res > 0)
			enabled.settings_save = true;
		return res;
	} // DelGroup

	/**
	 * Read-only rows never count as empty, so Dup1Emp never deletes them.
	 */
	private boolean emptyGroup(int n)
	{
		if (!doEditN(n))
			return false;
		return ((GroupCnt_pure(0, n) == 0)
				&& (GroupCnt_pure(2, n) == 0));
	}

	private cur_util GetMembers(int fCurDBn, int n, boolean Is_ACC)
	{
		return GetMembers(fCurDBn, RowID_N(n), null, Is_ACC);
	}

	/**
	 * The selection always starts from the current account. Database 0 queries all raw contacts of
	 * the account for an account-wide group, otherwise the membership rows of rowID, narrowed to
	 * one raw contact when rawID is given. Database 2 returns every task of the account.
	 */
	private cur_util GetMembers(int fCurDBn, String rowID, String rawID,
			boolean Is_ACC)
	{

		boolean doQ = false;
		Uri uri = null;
		String proj[] = null;
		STR ss = util_base.Str(util.fCurAcc.sel());

		switch (fCurDBn)
		{
		case 0:
			if (Is_ACC)
			{
				uri = util.CC_RAW_URI();
				proj = util_base.ID_PROJ;
				doQ = true;
			}
			else if (!util_base.empty(rowID))
			{
				util_base.sel_AND(ss, util.Mime(GroupMembership.CONTENT_ITEM_TYPE));
				util_base.sel_AND(ss, util_base.Ass(GroupMembership.GROUP_ROW_ID, rowID));
				if (!util_base.empty(rawID))
					util_base.sel_AND(ss, util_base.Ass(GroupMembership.RAW_CONTACT_ID, rawID));
				uri = util.CC_URI();
				proj = CC.PROJ;
				doQ = true;
			}
			break;
		case 2:
			uri = util.TASKS_URI();
			proj = util_divers.TASKS_PROJ;
			doQ = true;
			break;
		default:
			doQ = true;
			break;
		}

		cur_util cur = doQ ? new cur_util(uri, proj, ss.v, null, true)
				: new cur_util(null);

		return cur;
	} // GetMembers

	private void NoCnt(TEdit te)
	{
		SetCnt(te, -1, false);
	} // NoCnt

	/**
	 * A negative count shows a blank counter; the counter is highlighted when it is above zero or
	 * errCol is set.
	 */
	private void SetCnt(TEdit te, int cnt, boolean errCol)
	{
		if (te == null)
			return;
		TextView t = te.vTitle2;
		t.setText((cnt >= 0) ? ("" + cnt) : "");
		util_disp.ActiveCol(t, (errCol || (cnt > 0)), errCol, setup.counterCol());
	}

	/**
	 * Matches whole comma-separated tokens ignoring case, e.g. "3,Work" contains "work" but not
	 * "Wor"; an empty fragment never matches.
	 */
	private boolean Contains(String s, String frag)
	{
		if (util_base.empty(frag))
			return false;
		tokens tk = new tokens(s, ",");
		while (tk.NextToken())
			if (util_base.eqIgnore(tk.token, frag))
				return true;
		return false;
	} // Contains

	/**
	 * Tasks count as zero while tasksGroups is off. A negative cursor count is clamped to zero.
	 */
	private int GroupCnt_pure(int fCurDBn, int n)
	{
		if ((fCurDBn == 2) && (!enabled.tasksGroups))
			return 0;
		int cnt = 0;
		String nam = New_NamN(n);

		boolean Is_ACC = util_groups.IsACC(New_DscN(n));
		cur_util cur = GetMembers(fCurDBn, n, Is_ACC);
		cnt = util_base.Max(cur.cnt, 0);

		// For an ordinary group every task of the account is scanned and counted when its
		// categories hold the group's row id or name; an account-wide group keeps the count of all
		// of the account's tasks.
		if (fCurDBn == 2)
		{
			if (!Is_ACC)
			{
				cnt = 0;
				String rowID = RowID_N(n);
				while (cur.CStep())
				{
					String categories = cur.DatCat();
					if (Contains(categories, rowID) || Contains(categories, nam))
						cnt++;
				} // while CStep
			} // !Is_ACC
		} // fCurDBn == 2
		cur.CClose();

		return cnt;
	} // GroupCnt_pure

	/**
	 * An empty name shows a blank counter. A zero in the current database is highlighted when the
	 * other database still has members, e.g. no contacts but 3 tasks shows a marked 0.
	 */
	private void Adapt_GroupCnt(int n)
	{
		TEdit te = teN(n);
		int cnt = -1;
		boolean errCol = false;

		if (!util_base.empty(New_Nam(te)))
		{
			cnt = GroupCnt_pure(util.fCurDBn, n);
			if (cnt <= 0)
				if (GroupCnt_pure(fInvDBn, n) > 0)
					errCol = true;
		}
		SetCnt(te, cnt, errCol);
	} // Adapt_GroupCnt

	/**
	 * The result is false when nam is not one of the tokens. Otherwise the remaining row ids are
	 * parsed as ints, RowID is added unless type is set, and the list is sorted and joined; group
	 * names among the tokens follow as they are.
	 * Example: "7,3,5,Work" with nam "5", RowID "9" and type false gives "3,7,9,Work".
	 */
	private boolean ChangeCategories(STR categories, String RowID, String nam, boolean type)
	{
		list_util categ = new list_util();
		String res = "", names = "";
		boolean changed = false;

		tokens tk = new tokens(categories.v, ",");
		while (tk.NextToken())
		{
			// A token that does not survive the atoi round trip, such as "Work" or "07", is kept
			// among the names and is not renumbered.
			if (util_base.eq(tk.token, nam))
				changed = true;
			else if (!util_base.eq(tk.token, "" + util_base.atoi(tk.token)))
				names = util_base.Combine(names, ",", tk.token);
			else
				util_groups.UniqueAdd(categ, util_base.atoi(tk.token));
		}

		if (!changed)
			return false;
		if (!type)
			util_groups.UniqueAdd(categ, util_base.atoi(RowID));

		Collections.sort(categ.li);
		for (Object o : categ.li)
		{
			String s1 = ((INT) o).toStr();
			res = util_base.Combine(res, ",", s1);
		}
		res = util_base.Combine(res, ",", names);

		// The joined result is compared with the input, so a token that was only reordered or
		// dropped as a repeat still counts as a change.
		changed = !util_base.eq(categories.v, res);
		if (changed)
			categories.v = res;
		return changed;
	} // ChangeCategories

	/**
	 * True while some row still shows the plus button that adds a new group.
	 */
	private boolean WithPlus()
	{
		for (TEdit te : te_hd.li)
		{
			if ((te != null) && (te.img_plus))
				return true;
		}
		return false;
	} // WithPlus

	private int GroupTypeN(int n)
	{
		TEdit te = teN(n);
		return (te == null) ? -1 : util_groups.GroupType(te.dsc);
	} // GroupTypeN

	/**
	 * By default row n survives: it takes n2's members and n2's name and description, and n2 is
	 * deleted. The indices are swapped when the two editable rows share a type and n has no stored
	 * id, when their types differ and n2's type is lower, or when n2 is read-only. In those cases
	 * the original n2 survives and the original n is deleted, so a read-only row is never the one
	 * removed.
	 */
	private void MergeGroups(int n, int n2)
	{
		int tN = GroupTypeN(n);
		int tN2 = GroupTypeN(n2);

		boolean don = doEditN(n);
		boolean don2 = doEditN(n2);

		boolean del_n2 = false;
		if (don && don2)
		{
			if (tN2 == tN)
				del_n2 = util_base.empty(RowID_N(n));
			else
				del_n2 = (tN2 < tN);
		}
		else
			del_n2 = (!don2);

		// A type-2 group on either side makes ChangeCategories drop the old id from tasks without
		// adding the surviving one.
		boolean hasGTGR = ((tN == 2) || (tN2 == 2));
		if (del_n2)
		{
			int h = n;
			n = n2;
			n2 = h;

		}
		MergeGroups_dbN(0, n, n2, hasGTGR);
		MergeGroups_dbN(2, n, n2, hasGTGR);
		ChangeGroupName(n, New_NamN(n2), New_DscN(n2));
		DelGroup(n2, true);

		AdaptAll();
		Adapt_GroupCnt(n);
		if (!WithPlus())
			AddEmptyEntry();
		enabled.settings_save = true;
	} // MergeGroups

	/**
	 * Moves every member of group n2 into group n1. For contacts, any membership of the same raw
	 * contact already in n1 is deleted first so it is not listed twice, then the row is repointed
	 * to n1. For tasks, n2's row id in the categories is replaced through ChangeCategories.
	 */
	private void MergeGroups_dbN(int fCurDBn, int n1, int n2, boolean ExtMail)
	{
		String rowID1 = RowID_N(n1);
		String rowID2 = RowID_N(n2);

		cur_util c1 = GetMembers(fCurDBn, n2, false);
		while (c1.CStep())
		{
			String RowID1 = c1.Dat("_id");
			String RowID2 = "";
			String RawID = "";
			switch (fCurDBn)
			{
			case 0:
				RawID = c1.Dat(GroupMembership.RAW_CONTACT_ID);
				cur_util c2 = GetMembers(fCurDBn, rowID1, RawID, false);
				while (c2.CStep())
				{
					RowID2 = c2.Dat("_id");
					Uri uri = Uri.withAppendedPath(util.CC_URI(), RowID2); // delete
					util_base.appResolver.delete(uri, null, null);
				}

				ContentValues values = new ContentValues();
				values.put(GroupMembership.GROUP_ROW_ID, rowID1);
				Uri uri = Uri.withAppendedPath(util.CC_URI(), RowID1); // update
				util_base.appResolver.update(uri, values, null, null);
				break;
			case 2:
				STR categories = util_base.Str(c1.DatCat());
				// rowID2, the id of the group being removed, is the token searched for; RowID2 is
				// a separate contact id used only in case 0.
				if (ChangeCategories(categories, rowID1, rowID2, ExtMail))
				{
					ContentValues values2 = new ContentValues();
					values2.put("categories", categories.v);
					Uri uri2 = Uri.withAppendedPath(util.TASKS_URI(), RowID1);
					util_base.appResolver.update(uri2, values2, null, null);
				}
				break;
			}
		}
	} // MergeGroups_dbN

	private void DispPM_Off()
	{
		DispPM(-1, false);
	}

	/**
	 * Of the editable rows, only the last row in te_hd gets the plus icon and all others minus;
	 * row n shows the focus variant when foc is set. Read-only rows keep their icon.
	 */
	private void DispPM(int n, boolean foc)
	{
		int i = -1;
		list_TEdit it = list_TEdit.start(te_hd);
		while (it.hasNext())
		{
			TEdit te = it.next();
			if (te == null)
				continue;
			i = it.iPos;
			if (!doEditN(i))
				continue;
			boolean focN = foc && (i == n);
			te.img_plus = !it.hasNext();
			int im_rs = te.img_plus ? (focN ? R.drawable.icon_plus_focus : R.drawable.icon_plus)
					: (focN ? R.drawable.icon_minus_focus : R.drawable.icon_minus);
			te.vImg.setImageResource(im_rs);
		} // while
	} // DispPM

	/**
	 * Creates each named row without a stored id in the provider and keeps the new id on the row.
	 * Names that also appear in another row are skipped, so duplicates are created nowhere. The
	 * counter i also steps over null rows so it stays equal to the row index.
	 */
	private void NotYet()
	{
		int i = -1;
		for (TEdit te : te_hd.li)
		{
			i++;
			String nam = New_Nam(te);
			if (util_base.empty(nam))
				continue;
			if (!util_base.empty(RowID_N(i)))
				continue;
			if (DupGroup(i, false) >= 0)
				continue;
			te.rowID = util_groups.CreateGroup(util.fCurAcc, nam, New_Dsc(te));
		}
	} // NotYet

	/**
	 * For each row with a later duplicate, an empty member of the pair is deleted when its type is
	 * not higher than the other's, checking the later row first. After a removal the scan restarts
	 * from the first row, because the list has changed.
	 */
	private void Dup1Emp()
	{
		String mtd = "Dup1Emp";
		util_base.Log_t(mtd, "(before)");
		list_TEdit it = list_TEdit.start(te_hd);
		it.start();
		while (it.hasNext())
		{
			TEdit te = it.next();
			int i = it.iPos;
			int j = DupGroup(i, true);

			if (j < 0)
				continue;

			boolean empI = emptyGroup(i);
			boolean empJ = emptyGroup(j);
			util_base.Log_t(mtd, "DUP " + util_base.Ass("i", i) + " " + util_base.Bo("empI", empI) + " / "
					+ util_base.Ass("j", j) + " " + util_base.Bo("empJ", empJ) + " / "
					+ util_base.Apo("b", New_Nam(te)));

			if (empI || empJ)
			{
				int tI = util_groups.GroupType(te.dsc);
				TEdit te2 = teN(j);
				int tJ = util_groups.GroupType(te2.dsc);

				if (empJ && (tJ <= tI))
				{
					DelGroup(j, true);
					it.remove(te2);
					it.start();
				}
				else if (empI && (tI <= tJ))
				{
					DelGroup(i, true);
					it.remove(te);
					it.start();
				}
			}

		}
	} // Dup1Emp

	/**
	 * A name cleared on a visible row asks through del_group and returns false, even when
	 * del_group deletes at once, so the user has to save again. A cleared name on a hidden row, as
	 * left by the minus button, is deleted directly. Any other change of name or description is
	 * written as a rename.
	 */
	private boolean ChkChange()
	{
		int i = -1;
		for (TEdit te : te_hd.li)
		{
			i++;
			if (!doEdit(te))
				continue;
			String nam0 = te.OrigNam();
			String nam = New_Nam(te);

			if (util_base.empty(nam))
			{
				if (!util_base.empty(nam0))
				{
					if (util_disp.IsVisible(te.vBlk))
					{
						new del_group().call(this, i, true);
						return false;
					}
					else
						DelGroup(i, true);
				}
			}
			else
			{
				if ((util_base.eq(nam0, nam)) && util_base.eq(te.dsc_orig, te.dsc));
				else
					ChangeGroupName(i, nam, te.dsc);
			}
		} // for te
		return true;
	} // ChkChange

	/**
	 * The order matters: titles are normalised before new groups are created, empty duplicates go
	 * before renames, and only then is a remaining duplicate pair offered for merging. The
	 * activity may finish only when no duplicate is left, and a merge never resumes the save by
	 * itself.
	 */
	private boolean SaveIt()
	{
		String mtd = TAG_S("SaveIt");
		util_base.Log_t_BEGIN(mtd);
		AdaptAll();
		NotYet();
		Dup1Emp();
		if (!ChkChange())
			return false;
		util_base.Log_t(mtd, "before merger");
		int i = -1;
		for (TEdit te : te_hd.li)
		{
			i++;
			int j = DupGroup(i, true);
			if (j < 0)
				continue;
			util_base.Log_t(mtd, "MERGER: " + util_base.Apo(New_Nam(te)));
			new merge_groups(this, i, j);
			return false;
		} // for te

		enabled.duringCount++;

		return true;
	} // SaveIt

	/**
	 * Dialog asking whether rows fI and fJ should be merged; choice 0 merges, and back counts as
	 * choice 1, which leaves both.
	 */
	class merge_groups extends base_choice
	{
		int fI, fJ;

		public merge_groups(Activity act, int i, int j)
		{
			fI = i;
			fJ = j;
			sel_call(act, RTitleA(R.string.mergegroups, New_NamN(i)), RSC(
					R.string.mergegroups_yes, R.string.mergegroups_no), 1,
					false);
		} // merge_groups

		@Override
		protected void DoClick(int idx)
		{
			DispPM_Off();
			if (idx == 0) // yes
				MergeGroups(fI, fJ);
		} // DoClick

		@Override
		protected void DoKey_Back()
		{
			DoClick(1);
		}
	} // class merge_groups
	
	/**
	 * Cancel finishes without saving and Save finishes only when SaveIt succeeds. A tap on a row's
	 * counter normalises that row and recounts it; any other view is tried as a plus or minus
	 * button.
	 */
	@Override public void onClick(View v)
	{
		String mtd = TAG_S("onClick");

		if (v == findViewById(R.id.cancel))
		{
			menu_goto.AFinish(this);
			return;
		}

		if (v == findViewById(R.id.save))
		{
			if (SaveIt())
				menu_goto.AFinish(this);
			return;
		}

		list_TEdit it = list_TEdit.start(te_hd);
		it.start();
		while (it.hasNext())
		{
			TEdit te = it.next();
			if ((te == null) || (te.vTitle2 != v))
				continue;
			Adapt(te);
			Adapt_GroupCnt(it.iPos);
			return;
		}

		util_base.Log_t(mtd, "check Plus/Minus");
		if (PlusMinus(v))
		{
			AdaptAll();
			DispPM_Off();
		}
	} // onClick

	/**
	 * Back saves like the Save button and stays open when SaveIt stops for a dialog.
	 */
	@Override public void onBackPressed()
	{
		String mtd = TAG_S("onBackPressed");
		util_base.Log_t_BEGIN(mtd);
		if (SaveIt())
			menu_goto.AFinish(this);
		util_base.Log_t_END(mtd);
	}

	/**
	 * Returns true when v is a row's button. Plus on the last row checks the name: an empty or
	 * duplicate name only shows a message, otherwise a new empty entry is added. Minus on any
	 * other row goes through del_group without a real delete.
	 */
	private boolean PlusMinus(View v)
	{
		list_TEdit it = list_TEdit.start(te_hd);
		while (it.hasNext())
		{
			TEdit te = it.next();
			if ((te == null) || (te.vImg != v))
				continue;

			int n = it.iPos;
			String nam = New_NamN(n);
			DispPM(n, true);

			if (!doEditN(n))
			{
				new ok_finish(this, R.string.group_readonly, util_base.Apo(nam));
				return true;
			}
			NoCnt(te);

			if (!it.hasNext())
			{
				if (util_base.empty(nam))
					new ok_finish(this, R.string.account_nogroup);
				else
				{
					int j = DupGroup(n, false);
					if (j >= 0)
						new ok_finish(this, R.string.group_duplicate, util_base.Apo(New_NamN(j)));
					else
					{
						AdaptAll();
						AddEmptyEntry();
						Adapt_GroupCnt(n);
					}
				}
				return true;
			} // !it.hasNext()
			
			new del_group().call(this, n,false);
			return true;
		} // while te (Plus/Minus)
		return false;
	} // PlusMinus

	/**
	 * Confirms removing a group that still has members; cntC and cntT hold its contact and task
	 * counts.
	 */
	class del_group extends base_choice
	{
		int cntC, cntT;
		int n;
		boolean doDel; // real delete of group
		
		private void DelCurrentGroup()
		{
			DelGroup(n, doDel);
		}
		
		/**
		 * Cancel puts back the original name and description and shows the count again.
		 */
		private void RestoreCurrentGroup()
		{
			TEdit te = teN(n);
			if (te != null)
				te.setGrpDsc_Orig();
			Adapt_GroupCnt(n);
		}

		/**
		 * For example cntC 2 and cntT 1 give the contacts string and the singular task string
		 * joined by " / ".
		 */
		private String Combi()
		{
			return Combine((cntC == 0) ? "" : (cntC + " " + RS((cntC == 1) ? R.string.contact : R.string.contacts)), " / ",
					(cntT == 0) ? "" : (cntT + " " + RS((cntT == 1) ? R.string.task : R.string.tasks)));
		}

		/**
		 * Falls back to the original name when the typed name has already been cleared.
		 */
		private String ApoGrp()
		{
			TEdit te = teN(n);
			if (te == null)
				return "";
			String nam = New_Nam(te);
			return Apo(empty(nam) ? te.OrigNam() : nam);
		}

		/**
		 * A group with no members is removed at once without a dialog; otherwise the title uses
		 * the singular form when there is exactly one member.
		 */
		public void call(Activity act, int nn, boolean dod)
		{
			doDel = dod;
			n = nn;
			cntC = GroupCnt_pure(0, n);
			cntT = GroupCnt_pure(2, n);
			int cnt = cntC + cntT;
			if (cnt == 0)
			{
				DelCurrentGroup();
				return;
			} // cnt==0
			
			sel_call(act, RTitle((cnt == 1) ? R.string.delgroup_item : R.string.delgroup_items, Combi(), ApoGrp()),
					RSC(R.string.delgroup_yes, R.string.delgroup_no), 1, false);
		} // call

		@Override
		protected void DoClick(int idx)
		{
			DispPM_Off();
			if (idx == 0) // yes
				DelCurrentGroup();
			if (idx == 1) // cancel
				RestoreCurrentGroup();
		} // DoClick

		@Override
		protected void DoKey_Back()
		{
			DoClick(1);
		}
	} // class del_group

	/**
	 * Normalises name and description through SetGroupTitle and shows the result on the row;
	 * read-only rows are left alone.
	 */
	private void Adapt(TEdit te)
	{
		if (!doEdit(te))
			return;
		STR nam = util_base.Str(New_Nam(te));
		STR dsc = util_base.Str(New_Dsc(te));
		util_groups.SetGroupTitle(nam, dsc);
		te.setGrpDsc(nam.v, dsc.v);
	} // Adapt

	private void AdaptAll()
	{
		for (TEdit te : te_hd.li)
			Adapt(te);
	} // AdaptAll

	private void AddEmptyEntry()
	{
		AddGroupEntry("", "", "");
	}

	/**
	 * The counter view is inserted first in the row's block and the button is appended last. The
	 * button shows plus for an unnamed row, minus for a named one and no icon for a read-only one;
	 * img_none and img_plus record which.
	 */
	private void AddGroupEntry(String nam, String dsc, String rowID)
	{
		int mode = WTOT - 15;
		boolean doEdit = util_groups.doEdit_dsc(dsc);

		String ss = " ";
		if (!doEdit)
		{
			ss = "   " + nam;
			mode = 1;
		}

		TEdit te = TEdit.TE();
		te.insert(this, fLa, ss, nam, mode, WTOT, true);
		te.dsc = dsc;
		te.dsc_orig = dsc;
		te.rowID = rowID;
		te.AdaptColor();

		te.VisibleGone(doEdit);
		if (!doEdit)
			util_base.setW(te.vTitle, WTOT - mode + util_base.ExtDiff(this));

		TextView t = util.BlkView(this, "", 20, CNT_FIELD, 40, true, true);
		te.vTitle2 = t;
		NoCnt(te);
		util_base.setPadding(t, 0, 0, 0, 0);
		util_base.setGravity(t, Gravity.RIGHT);
		te.vBlk.addView(t, 0);
		util_base.Clicker(this, t);

		int pm_rs = util_base.empty(nam) ? R.drawable.icon_plus : R.drawable.icon_minus;
		if (!doEdit)
			pm_rs = R.drawable.icon_none;
		ImageButton b = util.ImgButton(this, pm_rs);
		te.vImg = b;
		te.img_none = (pm_rs == R.drawable.icon_none);
		te.img_plus = (pm_rs == R.drawable.icon_plus);
		util_base.Clicker(this, b);
		util_base.setPadding(b, 11, 2, 15, 2); // left, top, right, bottom
		te.vBlk.addView(b);
		te_hd.insert(te);
	} // AddGroupEntry

	@Override protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		String mtd = TAG_S("onCreate");
		util_base.Log_t_BEGIN(mtd);
		main_util.CheckEngineConnected(this);
		screenshot.prep(this);
		setContentView(R.layout.settings_groups);
		util.ClrSyncTxt();
		util_base.TitleW(this);
		util_base.ClickerCancel(this);
		util_base.ClickerSave(this);
		screenshot.curTitle();
		util_base.setCurTextCol(this, R.id.group_name);

		// Without a single chosen account no rows are built, so fLa stays null and te_hd stays
		// empty.
		if ((util.fCurAcc == null) || (util.fCurAcc.any))
			return;

		util_groups.Get_Groups(fGrp, util.fCurAcc);
		util_base.DispEntries(mtd, fGrp, false);

		fLa = util_base.LL_(this, R.id.grp_entry);

		fInvDBn = (util.fCurDBn == 0) ? 2 : 0;

		// Each pass adds exactly one te_hd entry, a null slot included, so i is also the row index
		// that Adapt_GroupCnt needs.
		int i = -1;
		int ieC = fGrp.cntN();
		while (i < ieC - 1)
		{
			i++;
			String nam = util_groups.Get_Group(fGrp, i);
			if (nam == null)
				te_hd.insert(null);
			else
			{
				AddGroupEntry(nam, fGrp.get(4, i), fGrp.get(0, i));
				Adapt_GroupCnt(i);
			}
		}

		// The trailing empty entry gives the plus button for adding a group.
		AddEmptyEntry();
		util_base.Log_t_END(mtd);
	} // onCreate

	@Override protected void onResume()
	{
		super.onResume();
		String mtd = TAG_S("onResume");
		util_base.Log_t_BEGIN(mtd);
		screenshot.start();
		// Clears any focus icon left on the plus and minus buttons.
		DispPM_Off();
		util_base.Log_t_END(mtd);
	}

	/**
	 * Read-only rows get their title width back as WTOT - 1 plus ExtDiff, the width AddGroupEntry
	 * gives for mode 1; other rows redo their own layout.
	 */
	@Override public void onConfigurationChanged(Configuration cfg)
	{
		super.onConfigurationChanged(cfg);
		for (TEdit te : te_hd.li)
		{
			if (te == null)
				continue;
			if (te.img_none)
				util_base.setW(te.vTitle, WTOT - 1 + util_base.ExtDiff(this));
			else
				te.update();
		}
	}

} // class settings_groups
