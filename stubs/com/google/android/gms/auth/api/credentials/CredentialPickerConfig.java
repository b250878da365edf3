// Stand-in for Google Play services' hint-picker settings (play-services-auth), which is no Maven
// Central package: the prompt and whether the picker shows its add-account and cancel buttons.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {
    final boolean showAddAccountButton;
    final boolean showCancelButton;
    final int prompt;

    private CredentialPickerConfig(Builder builder) {
        showAddAccountButton = builder.showAddAccountButton;
        showCancelButton = builder.showCancelButton;
        prompt = builder.prompt;
    }

    public static class Builder {
        private boolean showAddAccountButton;
        private boolean showCancelButton = true;
        private int prompt = 1;

        public Builder setShowAddAccountButton(boolean show) {
            showAddAccountButton = show;
            return this;
        }

        public Builder setShowCancelButton(boolean show) {
            showCancelButton = show;
            return this;
        }

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
