/*
 * Lists fault code strings, each in a dotted Category.Detail form whose first part is Client or
 * Server. As String literals on an interface, they are implicit public static final compile-time
 * constants, copied into each class that uses them, so changing a value means recompiling those
 * classes. The blank line doesn't split the codes by category: both blocks hold Client and Server
 * codes, so read a code's value, not its position, to learn its category.
 */
package com.lorranix.tta.webservices;

/**
 * A code is a plain string, so comparing codes takes an exact, case-sensitive equals on the whole
 * dotted value, including the Client. or Server. part.
 */
public interface IFaultCodes {
    String CODE_ALREADY_AUTH = "Server.AlreadyAuthenticated";
    String CODE_ALREADY_REGISTERED = "Server.AlreadyRegistered";
    String CODE_ANON_DISABLED = "Server.AnonDisabled";
    String CODE_CANNOT_DO = "Server.CannotDo";
    String CODE_EVAL_EXPIRED = "Server.EvalExpired";
    String CODE_EXCEPTION = "Server.Exception";
    String CODE_FORWARD_FAILED = "Server.ForwardFailed";
    String CODE_FORWARD_ERROR = "Server.ForwardError";
    String CODE_FORWARD_TIMEOUT = "Server.ForwardTimeout";
    String CODE_LAUNCH_FAILED = "Server.LaunchFailed";
    String CODE_SUSPEND_FAILED = "Server.SuspendFailed";
    String CODE_DELETE_FAILED = "Server.DeleteFailed";
    String CODE_LOGOUT_FAILED = "Server.LogoutFailed";
    String CODE_MAX_SESSIONS = "Server.MaxSessions";
    String CODE_NO_DEFINITION = "Server.NoDefinition";
    String CODE_NO_ADAPTOR = "Server.NoEventAdaptor";
    String CODE_NO_LICENSE = "Server.NoLicense";
    String CODE_NO_OP_MATCH = "Server.NoOperationMatch";
    String CODE_NO_RESPONSE = "Server.NoTCCResponse";
    String CODE_NO_RESUME = "Server.NoResume";
    /**
     * A Client code, unlike the Server codes around it.
     */
    String CODE_NOT_IN_ARRAY = "Client.NotInArray";
    /**
     * Server.ObjectDoesntExist and Client.DoesNotExist (CODE_OBJECT_NOTEXIST) are different
     * strings, as are Server.ObjectAlreadyExists and Client.ObjectExists (CODE_OBJECT_EXISTS), so
     * a check for one never matches the other.
     */
    String CODE_DOESNT_EXIST = "Server.ObjectDoesntExist";
    String CODE_ALREADY_EXISTS = "Server.ObjectAlreadyExists";
    String CODE_NO_SKID = "Server.NoSkid";
    String CODE_SKID_FAILED = "Server.SkidFailed";
    String CODE_NO_WRITE = "Server.NoWrite";
    String CODE_SERVER_BUSY = "Server.ServerBusy";
    String CODE_SERVER_DISABLED = "Server.ServerDisabled";
    /**
     * The field name and the detail part, userException, use different wording, and this detail
     * part starts in lowercase, unlike the others listed here.
     */
    String CODE_NO_CONNECT = "Server.userException";
    String CODE_EVENT_FAILED = "Server.RegistrationFailed";
    String CODE_MODE_NOT_SUPPORTED = "Server.ModeNotSupported";

    String CODE_AMBIGUOUS_APPLICATION = "Client.AmbiguousApplication";
    String CODE_AMBIGUOUS_LOGIN = "Client.AmbiguousLogin";
    String CODE_LOGIN_VETOED = "Client.LoginVetoed";
    String CODE_ATTRIBUTE_MISSING = "Client.MissingAttribute";
    String CODE_DENIED = "Client.PermissionDenied";
    String CODE_EVENT_DEREGISTRATION = "Client.EventDeregistration";
    String CODE_INVALID_ATTR = "Client.InvalidAttribute";
    String CODE_INVALID_DATA = "Client.InvalidData";
    String CODE_INVALID_COMBINATION = "Client.InvalidCombination";
    String CODE_INVALID_SESSIONCOOKIE = "Client.InvalidSessionCookie";
    String CODE_INVALID_URNNAME = "Client.InvalidUrnName";
    String CODE_LIMIT_REACHED = "Client.EventLimit";
    String CODE_JOBS_NOT_FOUND = "Client.JobsNotFound";
    String CODE_LOGIN_FAILED = "Client.LoginFailed";
    String CODE_NO_ACCESS = "Client.NoAccess";
    String CODE_NO_CSO = "Client.NoClientSessionObject";
    String CODE_NO_MATCH = "Client.NoMatch";
    String CODE_OBJECT_EXISTS = "Client.ObjectExists";
    String CODE_OBJECT_NOT_EMPTY = "Client.ObjectNotEmpty";
    String CODE_OBJECT_NOTEXIST = "Client.DoesNotExist";
    String CODE_PASSWORD_AGED = "Client.PasswordAged";
    String CODE_REDUCE_CPU = "Client.ReduceCpu";
    String CODE_SECURITY_REQ = "Client.SecurityRequired";
    String CODE_UNKNOWNLOGIN = "Client.UnknownLogin";
    String CODE_USER_NOAUTH = "Client.NoAuthentication";
    String CODE_USER_NOCTX = "Client.NoUserContext";
    /**
     * The detail part is spelled NoFullyQualifedName, and any match has to use that exact
     * spelling.
     */
    String CODE_USER_NOFQ = "Client.NoFullyQualifedName";
    String CODE_NO_PRINTER = "Client.NoClientPrinter";
    String CODE_ARGS_MISSING = "Client.MandatoryArgsMissing";
    String CODE_DATA_MISSING = "Client.MandatoryDataMissing";
    String CODE_OPTIONAL_ARGS_MISSING = "Client.OptionalArgsMissing";
    String CODE_NO_CMD_MATCH = "Client.NoCommandMatch";
    /**
     * Three session codes differ only in their detail part: SessionDoesNotExist, SessionNotFound
     * and SessionNotInArray; CODE_NOT_IN_ARRAY is a fourth code, without Session.
     */
    String CODE_SESSION_NOT_EXIST = "Client.SessionDoesNotExist";
    String CODE_SESSION_NOT_FOUND = "Client.SessionNotFound";
    String CODE_SESSION_NOT_IN_ARRAY = "Client.SessionNotInArray";
    /**
     * From here down, the block mixes categories: these size, search and validation codes are
     * Server codes, despite the Client codes just above.
     */
    String CODE_RESPONSE_TOO_LARGE = "Server.ResponseTooLarge";
    String CODE_REQUEST_TOO_LARGE = "Server.RequestTooLarge";
    String CODE_MAX_SEARCHES = "Server.MaxSearches";
    String CODE_SEARCH_NOT_FOUND = "Server.SearchNotFound";
    String CODE_OBJECT_VALIDATION_FAILED = "Server.ObjectValidationFailed";
    String CODE_GROUP_VALIDATION_FAILED = "Server.GroupValidationFailed";
    String CODE_CLIENT_CONN_REJECTED = "Client.ConnectionRejected";
    String CODE_UPGRADE_SECURITY = "Client.UpgradeSecurity";
    String CODE_NO_DOC_LAUNCH = "Client.NoDocLaunch";
    String CODE_NO_CHAR_LAUNCH = "Client.NoCharLaunch";
    String CODE_INCORRECT_CREDS = "Server.IncorrectCredentials";
    String CODE_INVALID_HOST = "Server.InvalidHostname";
    String CODE_SEARCH_FAILED = "Server.SearchFailed";
    String CODE_INVALID_DYNAMIC_APP = "Server.InvalidDynamicApp";
    String CODE_INVALID_TYPE = "Client.InvalidType";
    String CODE_OVERRIDES_MISSING = "Client.OverridesMissing";
    String CODE_MULTIPLE_POSSIBLE_HOSTS = "Client.MultiplePossibleHosts";
    String CODE_FAILED = "Server.Failed";
    /**
     * CODE_MAX_INSTANCES, CODE_MAX_SESSIONS and CODE_MAX_SEARCHES are three distinct Server codes.
     */
    String CODE_MAX_INSTANCES = "Server.MaxInstances";
    /**
     * The signature and signed-data codes all share the Server category and differ only in their
     * detail part.
     */
    String CODE_NO_SIGNATURE_VERIFIER = "Server.NoSignatureVerifier";
    String CODE_SIGNATURE_DECODE_FAILED = "Server.SignatureDecodeFailed";
    String CODE_SIGNATURE_REJECTED = "Server.SignatureRejected";
    String CODE_SIGNEDDATA_MISSING = "Server.SignedDataMissing";
    String CODE_SIGNEDDATA_INVALID = "Server.SignedDataInvalid";
    String CODE_SIGNEDDATA_CHALLENGE_REJECTED = "Server.SignedDataChallengeRejected";
    String CODE_SIGNEDDATA_AUTH_DISABLED = "Server.SignedDataAuthDisabled";
    String CODE_FAILED_GET_RESOURCE_STATUS = "Server.FailedToGetResourceStatus";
    String CODE_NO_RESOURCEID = "Server.CannotGetResourceId";
    String CODE_INVALID_RESOURCE_PROPERTY = "Server.InvalidResourceProperty";
    String CODE_NO_ENDPOINT = "Server.NoEndPoint";
    String CODE_NO_INIT_TCC_AVAILABLE = "Server.NoInitializedTCC";
    String CODE_CLOCK_SKEW = "Server.ClockSkew";    
}
