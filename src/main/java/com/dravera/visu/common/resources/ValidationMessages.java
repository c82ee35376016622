package com.dravera.visu.common.resources;

/**
 * A list of validation messages.
 */
public final class ValidationMessages {

    /**
     * Prevent instantiation.
     */
    private ValidationMessages() {}

    /**
     * Prefix of the exception message when the field is not found.
     */
    public static final String fieldNotFoundPrefix = "Field not found. ";

    /**
     * Prefix of the exception message when json is not string.
     */
    public static final String jsonNotStringPrefix = "Json element is not a string. ";

    /**
     * Prefix of the exception message when json is not number.
     */
    public static final String jsonNotNumberPrefix = "Json element is not a number. ";

    /**
     * Prefix of the exception message when json is not boolean.
     */
    public static final String jsonNotBooleanPrefix = "Json element is not a boolean. ";

    /**
     * Prefix of the exception message when json is not UUID.
     */
    public static final String jsonNotUuidPrefix = "Json element is not a UUID object. ";

    /**
     * Prefix of the exception message when json is not an enum.
     */
    public static final String jsonNotEnumPrefix = "Json element is not an enum object. ";

    /**
     * Prefix of the exception message when json is not a json primitive.
     */
    public static final String jsonNotPrimitivePrefix = "Json element is not a json primitive. ";

    /**
     * Prefix of the exception message when json is not a json array.
     */
    public static final String jsonNotArrayPrefix = "Json element is not a json array. ";

    /**
     * Prefix of the exception message when json is not an object.
     */
    public static final String jsonNotObjectPrefix = "Json element is not a json object. ";

    /**
     * Prefix of the exception message when json cannot be deserialized with the given class.
     */
    public static final String jsonNotDeserializablePrefix = "Json can't be deserialized into this object. ";

    /**
     * Prefix of the exception message when a type is not found.
     */
    public static final String typeNotDefinedPrefix = "Type not defined. ";

    /**
     * Message when the tile definition file is corrupted.
     */
    public static final String tileDefinitionCorruptedMessage = "Tile definition file is corrupted.";

    /**
     * Message when the type definition file is corrupted.
     */
    public static final String typeDefinitionCorruptedMessage = "Type definition file is corrupted.";

    /**
     * Prefix of the exception message when the validation definition is invalid.
     */
    public static final String validationDefinitionInvalidPrefix = "Validation definition is invalid. ";

    /**
     * Prefix of the exception message when the tile is not defined.
     */
    public static final String noTileDefinedPrefix = "No tile defined for that name. ";

    /**
     * Prefix of the exception message when a file may be corrupted.
     */
    public static final String corruptedFilePrefix = "Corrupted file. ";

    /**
     * Message when a non-Visu project is provided.
     */
    public static final String nonVisuProjectPrefix = "Non Visu project. ";

    /**
     * Default message of a malformed request, followed by the detail.
     */
    public static final String malformedRequestMessage = "Malformed request.";

    /**
     * Message when the project is unknown to the application.
     */
    public static final String unknownProjectMessage = "Project unknown to application.";

    /**
     * Message when the name already exists.
     */
    public static final String nameExistsMessage = "Name already exists.";

    /**
     * Message when adding content to the clipboard fails.
     */
    public static final String clipboardAddFailedMessage = "Failed to add content to the clipboard.";

    /**
     * Message when retrieving content from the clipboard fails.
     */
    public static final String clipboardRetrieveFailedMessage = "Failed to retrieve content from the clipboard.";

    /**
     * Message when creating a unique name for a pasted object fails.
     */
    public static final String pasteUniqueNameFailedMessage = "Failed to create a unique name for object being pasted.";

    /**
     * Message in the case of an unexpected error.
     */
    public static final String unexpectedErrorMessage = "Well...we weren't expecting that....";

    /**
     * Message when the user file failed to load.
     */
    public static final String userFileLoadFailedMessage = "Failed to load the user file.";

    /**
     * Message when the user file failed to save.
     */
    public static final String userFileSaveFailedMessage = "Failed to save the user file.";

    /**
     * Message for the EResource mapping exception.
     */
    public static final String eobjectMappingMessageFormat = "The EObject type you provided, %s, has no valid EResource mapping";

    /**
     * Message when a problem object cannot be attached to the object type.
     */
    public static final String problemObjectNotAllowedMessage = "This object type cannot have a problem object attached.";

    /**
     * Message when a project is newer than the application.
     */
    public static final String projectNewerThanAppMessage = "This project is newer than the current application being used.";

}
