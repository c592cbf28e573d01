/*
 * Declares the keystroke mappings a document pair must also supply, one each for the project, log,
 * compare, branch and stash views, never null.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.KeyStrokeMapping;
import norterex.DocumentPair;

public interface ActionProvider extends DocumentPair
{
	@NotNull
	KeyStrokeMapping getProjectActions();

	@NotNull
	KeyStrokeMapping getLogActions();

	@NotNull
	KeyStrokeMapping getCompareActions();

	@NotNull
	KeyStrokeMapping getBranchActions();

	@NotNull
	KeyStrokeMapping getStashActions();
}
