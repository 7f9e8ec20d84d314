/*
 * Pages two enrollment fragments: position 0 is a new EnrollFingerStudent and position 1 a new
 * EnrollFingerTeacher. The pager registers itself as each fragment's callback interface and keeps
 * the last fragment it created for each page. Outside callers push student or teacher lists and
 * move requests through it, and each such call is dropped while its fragment is null. Callbacks
 * are handled differently: a student update redraws the student tab's list, while a teacher update
 * goes to the batchesListListener set through setbatchobjectlistner.
 */
package com.melderio.example.adapters.fingerprint;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.Interface.fingerprint.StudentInterface;
import com.melderio.example.Interface.fingerprint.TeacherInterface;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.views.Fargment.fingerprint.EnrollFingerStudent;
import com.melderio.example.views.Fargment.fingerprint.EnrollFingerTeacher;

import java.util.ArrayList;

public class StudentTeacherViewPager extends FragmentStatePagerAdapter implements StudentInterface, TeacherInterface {

    private int nOftabs;
    private EnrollFingerStudent tab1;
    private EnrollFingerTeacher tab2;
    /**
     * Arguments for the teacher page, applied only when non-null.
     */
    private Bundle bundle;
    private batchesListListener listener;
    /**
     * The one-argument FragmentStatePagerAdapter constructor is deprecated in AndroidX, which this
     * annotation silences.
     */
    @SuppressWarnings("deprecation")
    public StudentTeacherViewPager(FragmentManager fm, int nOftabs) {
        super(fm);
        this.nOftabs = nOftabs;
        this.listener = null;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, replacing the stored reference for that page.
        switch (position) {
            case 0:
                tab1 = new EnrollFingerStudent();
                tab1.studentInterface=this;
                return tab1;
            case 1:
                tab2 = new EnrollFingerTeacher();
                if(bundle !=null){
                    tab2.setArguments(bundle);
                }
                tab2.teacherInterface=this;
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the caller, while only positions 0 and 1 return a fragment.
        return nOftabs;
    }


    public void sendTeachArray(ArrayList<Teacher> teacherList){
        if (tab2!=null){
            tab2.sendTechArray(teacherList);
        }
    }

    public void sendStudentArray(ArrayList<Student> studentList){
        if (tab1!=null){
            tab1.sendStuArray(studentList);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void updateStudentListView(String id, String name, int position) {
        // The id, name and position are not used here; the student tab only redraws its list.
        if(tab1 !=null){
            tab1.updateListView();
        }
    }

    @Override
    public void updateTeacherListView(String id, String name, int position) {
        // The selection is dropped when no listener is set.
        if (listener != null)
        {
            listener.userSelected(id, name,position);
        }
    }

    /**
     * Like the send methods, the call is dropped if the student tab has not been created yet.
     */
    public void moveStudentList(String id){
        if (tab1!=null){
            tab1.moveStudentList(id);
        }
    }

    /**
     * The call is dropped if the teacher tab has not been created yet.
     */
    public void moveTecherList(String id){
        if (tab2!=null){
            tab2.moveTeacherList(id);
        }
    }

    public interface batchesListListener{
        void userSelected(String studentId, String studentName, int position);
    }

    public void setbatchobjectlistner(StudentTeacherViewPager.batchesListListener listener) {
        this.listener = listener;
    }


}
