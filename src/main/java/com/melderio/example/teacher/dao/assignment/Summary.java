/*
 * Gson-mapped split of assignment entries into a submitted list and a not-submitted list, read
 * from the JSON keys "submitted" and "not_submitted".
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Summary {

	@SerializedName("submitted")
	@Expose
	private List<Submitted> submitted = null;
	@SerializedName("not_submitted")
	@Expose
	private List<NotSubmitted> notSubmitted = null;

	public List<Submitted> getSubmitted() {
		return submitted;
	}

	public void setSubmitted(List<Submitted> submitted) {
		this.submitted = submitted;
	}

	public List<NotSubmitted> getNotSubmitted() {
		return notSubmitted;
	}

	public void setNotSubmitted(List<NotSubmitted> notSubmitted) {
		this.notSubmitted = notSubmitted;
	}

}
