package shared;

/** The pro enroll host, as its stage fragments reach it. */
public interface ProEnrollListener {
    void advanceStage();
    void onEmailsChanged(EmailSet emails);
    void onOrgInfoChanged(String orgName, String orgPhone);
    void showMessage(String msg);
}
