/*
 * Enumerates five constants, NONE, TMOCK, INPUT_VAR, OUTPUT_VAR and TSERVICE, without fields.
 */
package drasaro.chaine;

public enum TConcretize {
	NONE,
	TMOCK,
	INPUT_VAR,
	OUTPUT_VAR,
	TSERVICE
}
