/*
 * Models a response with an int code, a status string, a list of enrollments and a list of
 * not_added students. Each enrollment nests a student record and an ot record. The ot record holds
 * purchase details down to a batch with validity, tax and batch id, plus who added the entry and
 * when. Timestamps stay as strings. Every nested object or list is null until set, while every int
 * and boolean starts at 0 or false.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

public class PaidOTStudentData {

    private int code;
    private String status;
    /**
     * Null until set; each element wraps its student in student_id, unlike not_added, whose
     * elements are flat.
     */
    private List<EnrollmentsBean> enrollments;
    /**
     * Elements are NotAddedBean, which has the same four student fields as
     * EnrollmentsBean.StudentIdBean but is a separate type, so one cannot stand in for the other
     * without copying field by field.
     */
    private List<NotAddedBean> not_added;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<EnrollmentsBean> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<EnrollmentsBean> enrollments) {
        this.enrollments = enrollments;
    }

    public List<NotAddedBean> getNot_added() {
        return not_added;
    }

    public void setNot_added(List<NotAddedBean> not_added) {
        this.not_added = not_added;
    }

    public static class EnrollmentsBean {

        private String _id;
        private StudentIdBean student_id;
        private OtBean ot;
        /**
         * Read by isActive() and written by setActive; false when never set.
         */
        private boolean isActive;

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public OtBean getOt() {
            return ot;
        }

        public void setOt(OtBean ot) {
            this.ot = ot;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public void setStudent_id(StudentIdBean student_id) {
            this.student_id = student_id;
        }

        /**
         * Has the same fields as NotAddedBean, nested here so the enrollment's own _id stays apart
         * from the student's _id.
         */
        public static class StudentIdBean {

            private String _id;
            private String name;
            private String profileimage;
            private String phone_number;

            public String getPhone_number() {
                return phone_number;
            }

            public void setPhone_number(String phone_number) {
                this.phone_number = phone_number;
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getProfileimage() {
                return profileimage;
            }

            public void setProfileimage(String profileimage) {
                this.profileimage = profileimage;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Flags and objects are independent here: purchased may be true while purchase_id is null,
         * and added may be true while added_by is null, so readers must check each object before
         * using it.
         */
        public static class OtBean {

            private boolean purchased;
            /**
             * purchased_at, valid_till and added_at are kept as raw strings; nothing here parses
             * or compares them, so any date logic has to parse them first.
             */
            private String purchased_at;
            private PurchaseIdBean purchase_id;
            private boolean added;
            private AddedByBean added_by;
            private String valid_till;
            private String added_at;

            public PurchaseIdBean getPurchase_id() {
                return purchase_id;
            }

            public void setPurchase_id(PurchaseIdBean purchase_id) {
                this.purchase_id = purchase_id;
            }

            public String getPurchased_at() {
                return purchased_at;
            }

            public void setPurchased_at(String purchased_at) {
                this.purchased_at = purchased_at;
            }

            public boolean isAdded() {
                return added;
            }

            public void setAdded(boolean added) {
                this.added = added;
            }

            public boolean isPurchased() {
                return purchased;
            }

            public void setPurchased(boolean purchased) {
                this.purchased = purchased;
            }

            public AddedByBean getAdded_by() {
                return added_by;
            }

            public void setAdded_by(AddedByBean added_by) {
                this.added_by = added_by;
            }

            public String getAdded_at() {
                return added_at;
            }

            public void setAdded_at(String added_at) {
                this.added_at = added_at;
            }

            public String getValid_till() {
                return valid_till;
            }

            public void setValid_till(String valid_till) {
                this.valid_till = valid_till;
            }

            /**
             * The purchase record reached through ot.purchase_id: its own _id, a type string, an
             * int amount and the batch it refers to.
             */
            public static class PurchaseIdBean {

                private BatchBean batch;
                private String _id;
                /**
                 * Holds whole numbers only, so a fractional value cannot be stored; an unset
                 * amount also reads as 0.
                 */
                private int amount;
                private String type;

                public BatchBean getBatch() {
                    return batch;
                }

                public void setBatch(BatchBean batch) {
                    this.batch = batch;
                }

                public String get_id() {
                    return _id;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public int getAmount() {
                    return amount;
                }

                public void setAmount(int amount) {
                    this.amount = amount;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                /**
                 * validity and tax are ints with no unit given here, and batch_id is a plain
                 * string, not a nested object.
                 */
                public static class BatchBean {

                    private int validity;
                    private int tax;
                    private String batch_id;

                    public int getValidity() {
                        return validity;
                    }

                    public void setValidity(int validity) {
                        this.validity = validity;
                    }

                    public int getTax() {
                        return tax;
                    }

                    public void setTax(int tax) {
                        this.tax = tax;
                    }

                    public String getBatch_id() {
                        return batch_id;
                    }

                    public void setBatch_id(String batch_id) {
                        this.batch_id = batch_id;
                    }
                }
            }

            /**
             * Records who added the ot entry. It has the same id, name and profile image fields as
             * the student records but is its own type.
             */
            public static class AddedByBean {

                private String profileimage;
                private String _id;
                private String name;

                public String getProfileimage() {
                    return profileimage;
                }

                public void setProfileimage(String profileimage) {
                    this.profileimage = profileimage;
                }

                public String get_id() {
                    return _id;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }

    /**
     * A flat student record for the not_added list, with no enrollment _id and no ot data.
     */
    public static class NotAddedBean {

        private String profileimage;
        private String _id;
        private String name;
        private String phone_number;

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public void setProfileimage(String profileimage) {
            this.profileimage = profileimage;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
