/*
 * Shows a dialog whose controls depend on the int "Type" argument. It can add or edit a task
 * (description, cycle count, work and rest minutes), add or edit a big rest (rest minutes only),
 * set work and rest without a task list, or name a task list. onCreateView hides the unused
 * controls and fills the bars from defaults or from the arguments. The SeekBar callbacks keep the
 * captions in step, and the button hands the values to the host activity through
 * SetTimeDialogListener before dismissing. The host activity must implement that interface, and
 * the arguments must hold "Type" plus whatever keys that type reads.
 */
package ru.talvezo.workreststar;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class AddTaskDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    SeekBar sbQntCycles, sbWorkTime, sbRestTime;
    TextView tvQntCycles, tvWorkTime, tvRestTime;
    EditText etDescription;
    int type;
    /**
     * Only the two edit types set this to true; it is passed back unchanged so the host can tell
     * an edit from an addition.
     */
    boolean editTask = false;

    public AddTaskDialog() {
        // Empty constructor is required for DialogFragment
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, the theme's colorPrimaryDark is followed to its resource
        // id, which then becomes the dialog window's background.
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue,true);
        getDialog().getWindow().setBackgroundDrawableResource(typedValue.resourceId);
        //Установить заголовок
        getDialog().setTitle(getResources().getString(R.string.setTime));
        // Создаем View из разметки
        View view = inflater.inflate(R.layout.addtask_dialog, null);
        etDescription = view.findViewById(R.id.et_taskDescription);
        Button btnAddTask = view.findViewById(R.id.btn_addTask);
        btnAddTask.setOnClickListener(this);
        sbQntCycles = view.findViewById(R.id.sb_qntCycles);
        sbQntCycles.setOnSeekBarChangeListener(this);
        sbWorkTime = view.findViewById(R.id.sb_workTime);
        sbWorkTime.setOnSeekBarChangeListener(this);
        sbRestTime = view.findViewById(R.id.sb_restTime);
        sbRestTime.setOnSeekBarChangeListener(this);
        tvQntCycles = view.findViewById(R.id.tv_qntCycles);
        tvWorkTime = view.findViewById(R.id.tv_workTime);
        tvRestTime = view.findViewById(R.id.tv_restTime);

        // WITHOUT_TASKLIST hides description and cycles but keeps work and rest bars, and sets no
        // progress, so the bars start at their layout defaults.
        if (getArguments().getInt("Type") == CreateTaskListActivity.WITHOUT_TASKLIST) {
            etDescription.setVisibility(View.GONE);
            sbQntCycles.setVisibility(View.GONE);
            tvQntCycles.setVisibility(View.GONE);
        }  else if (getArguments().getInt("Type") == CreateTaskListActivity.CREATE_TASK) { // новое задание – задаем значения по умолчанию
            // A new task starts at 1 cycle, 25 minutes of work and 5 minutes of rest.
            sbQntCycles.setProgress(1);
            sbWorkTime.setProgress(25);
            sbRestTime.setProgress(5);
        } else if (getArguments().getInt("Type") == CreateTaskListActivity.CREATE_BIGREST) { //если перерыв, то прячем лишние данные
            etDescription.setVisibility(View.GONE);
            sbQntCycles.setVisibility(View.GONE);
            sbWorkTime.setVisibility(View.GONE);
            tvWorkTime.setVisibility(View.GONE);
            tvQntCycles.setVisibility(View.GONE);
            // A big rest shows only the rest bar, starting at 30 minutes.
            sbRestTime.setProgress(30);
        } else if (getArguments().getInt("Type") == CreateTaskListActivity.EDIT_TASK) { // если редактировать задание, то заполняем поля значениями полученными
            // Editing fills every field from the "Description", "QntCycles", "workTime" and
            // "restTime" arguments.
            etDescription.setText(getArguments().getString("Description"));
            sbQntCycles.setProgress(getArguments().getInt("QntCycles"));
            sbWorkTime.setProgress(getArguments().getInt("workTime"));
            sbRestTime.setProgress(getArguments().getInt("restTime"));
            editTask = true;
        } else if (getArguments().getInt("Type") == CreateTaskListActivity.EDIT_BIGREST) {
            etDescription.setVisibility(View.GONE);
            sbQntCycles.setVisibility(View.GONE);
            sbWorkTime.setVisibility(View.GONE);
            tvWorkTime.setVisibility(View.GONE);
            tvQntCycles.setVisibility(View.GONE);
            sbRestTime.setProgress(getArguments().getInt("restTime"));
            editTask = true;
        } else if (getArguments().getInt("Type") == CreateTaskListActivity.SAVE_TASKLIST) { // если заводим список, то показываем и заголовки поменяем
            getDialog().setTitle(R.string.enterTaskDescription);
            // "NewTaskListNULL" marks a list that has no name yet, so the field shows a hint
            // instead of that marker text.
            if (!getArguments().getString("Description").equals("NewTaskListNULL")) {
                etDescription.setText(getArguments().getString("Description"));
            } else {
                etDescription.setHint(R.string.taskListDescription);
            }
            sbQntCycles.setVisibility(View.GONE);
            sbWorkTime.setVisibility(View.GONE);
            sbRestTime.setVisibility(View.GONE);
            tvWorkTime.setVisibility(View.GONE);
            tvQntCycles.setVisibility(View.GONE);
            tvRestTime.setVisibility(View.GONE);
            btnAddTask.setText(R.string.saveTaskList);
        }
        // Задаем текст подписей
        tvQntCycles.setText(getResources().getString(R.string.qntCycles) + " " + String.valueOf(sbQntCycles.getProgress()));
        tvWorkTime.setText(getResources().getString(R.string.workTime) + " " + String.valueOf(sbWorkTime.getProgress()) + " " + getResources().getString(R.string.minutes));
        tvRestTime.setText(getResources().getString(R.string.restTime) + " " + String.valueOf(sbRestTime.getProgress()) + " " + getResources().getString(R.string.minutes));

    return view;
    }

    // Этот метод реагирует на взаимодействие с SeekBar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //устанавливаем минимальное значение больше нуля
        if (seekBar.getProgress() == 0){
            seekBar.setProgress(1);
        }

        // The bar's id picks which caption to rewrite; the time captions get the minutes suffix
        // and the cycle caption does not.
        switch (seekBar.getId()) {
            case R.id.sb_qntCycles:
                tvQntCycles.setText(getResources().getString(R.string.qntCycles) + " " + String.valueOf(seekBar.getProgress()));
                break;
            case R.id.sb_workTime:
                tvWorkTime.setText(getResources().getString(R.string.workTime) + " " + String.valueOf(seekBar.getProgress()) + " " + getResources().getString(R.string.minutes));
                break;
            case R.id.sb_restTime:
                tvRestTime.setText(getResources().getString(R.string.restTime) + " " + String.valueOf(seekBar.getProgress()) + " " + getResources().getString(R.string.minutes));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the result: work and rest in the minutes shown by the captions, the cycle count,
     * the description, and whether an existing item was edited.
     */
    public interface SetTimeDialogListener {
        void onFinishEditDialog(int workTime, int restTime, int qntCycles, String description, boolean taskEdit);
    }

    // Реагирует на нажатие на кнопку
    @Override
    public void onClick(View v) {
        //Активность, получающая результат диалога
        SetTimeDialogListener activity = (SetTimeDialogListener) getActivity();
        //переменная готовности
        boolean dialogIsFinished = false;
        // dialogIsFinished stays false when validation fails, so the dialog stays open and shows
        // the field error.
        switch (v.getId()){
            case R.id.btn_addTask:
                if (getArguments().getInt("Type") == CreateTaskListActivity.CREATE_BIGREST || getArguments().getInt("Type") == CreateTaskListActivity.EDIT_BIGREST) { // для перерыва
                    // A big rest reports 0 work minutes, 1 cycle and the localized big-rest label
                    // as its description, whatever the hidden bars hold.
                    activity.onFinishEditDialog(0, sbRestTime.getProgress(), 1, getResources().getString(R.string.bigRest), editTask);
                    dialogIsFinished = true;
                } else {
                    if (getArguments().getInt("Type") == CreateTaskListActivity.SAVE_TASKLIST) {
                        if (etDescription.getText().toString().isEmpty()) {
                            etDescription.setError(getResources().getString(R.string.emptyText));
                        } else {
                            // A task list carries only its name; all three numbers are sent as 0.
                            activity.onFinishEditDialog(0, 0, 0, etDescription.getText().toString(), editTask);
                            dialogIsFinished = true;
                        }
                    } else if (getArguments().getInt("Type") == CreateTaskListActivity.WITHOUT_TASKLIST) {
                        // WITHOUT_TASKLIST skips the empty-description check, since its description
                        // field is hidden.
                        activity.onFinishEditDialog(sbWorkTime.getProgress(), sbRestTime.getProgress(), sbQntCycles.getProgress(), etDescription.getText().toString(), editTask);
                        dialogIsFinished = true;
                    } else  if (etDescription.getText().toString().isEmpty()) {
                        etDescription.setError(getResources().getString(R.string.emptyText));
                    } else { // для задачи
                        activity.onFinishEditDialog(sbWorkTime.getProgress(), sbRestTime.getProgress(), sbQntCycles.getProgress(), etDescription.getText().toString(), editTask);
                        dialogIsFinished = true;
                    }

                }
                // dismiss runs only after the listener has been called, so the host gets the
                // values first.
                if (dialogIsFinished) {
                    dismiss();
                }
                break;
        }
    }
}
