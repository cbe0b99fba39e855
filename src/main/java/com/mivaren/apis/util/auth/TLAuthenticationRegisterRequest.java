package com.mivaren.apis.util.auth;

/**
 * Request data for registering a user account.
 */
public final class TLAuthenticationRegisterRequest {
    private String externalId;
    private String firstName;
    private String languageId;
    private String lastName;
    private String password;
    private String registrationToken;
    private String username;

    /**
     * Begin a request with external ID
     * @param externalId String for external ID
     * @param password String for password
     * @param languageId String for language
     * @return Instance of the request
     */
    public static TLAuthenticationRegisterRequest withExternalId(String externalId, String password, String languageId) {
        // username stays null here, so getUser returns externalId and registerMT sends no username
        // key.
        TLAuthenticationRegisterRequest request = new TLAuthenticationRegisterRequest();
        request.externalId = externalId;
        request.password = password;
        request.languageId = languageId;
        return request;
    }

    /**
     * Begin a request with username
     * @param username String username
     * @param password String for password
     * @param languageId String for language
     * @return Instance of the request
     */
    public static TLAuthenticationRegisterRequest withUsername(String username, String password, String languageId) {
        TLAuthenticationRegisterRequest request = new TLAuthenticationRegisterRequest();
        request.username = username;
        request.password = password;
        request.languageId = languageId;
        return request;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    /**
     * Get the user, the username if it exists, otherwise the externalId
     * @return String user
     */
    public String getUser() {
        // Example: withUsername("u1", ...) gives "u1", and withExternalId("X1", ...) gives "X1";
        // if both are null the result is null.
        return username != null ? username : externalId;
    }

    public String getUsername() {
        return username;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    /**
     * Instances come only from withExternalId and withUsername; first name, last name and
     * registration token can be added afterwards through the setters.
     */
    private TLAuthenticationRegisterRequest() {

    }
}
